/*
 * Pairs an error message with a status string; both are public and set by the constructor.
 */
package tw.rallanex.yaimmreader.beans.api.AddLogBatch;

public class addLogBatchResponse {
    public String errorMsg;
    public String status;

    public addLogBatchResponse(String errorMsg, String status) {
        this.errorMsg = errorMsg;
        this.status = status;
    }

}
