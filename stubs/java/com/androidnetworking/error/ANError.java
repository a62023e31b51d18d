// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError (library not served by
// Maven Central). errorCode is the HTTP status, or 0 when no answer came; errorDetail is
// "responseFromServerError", "connectionError" or "parseError".
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    private int errorCode = 0;
    private String errorBody;
    private String errorDetail;
    private Response response;

    public ANError(Throwable cause) {
        super(cause);
    }

    public ANError(Response response) {
        this.response = response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public Response getResponse() {
        return response;
    }
}
