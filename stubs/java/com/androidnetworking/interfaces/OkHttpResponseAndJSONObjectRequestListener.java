// Stand-in for Fast Android Networking's
// com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener (library not served by
// Maven Central). Called on the Android main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import okhttp3.Response;

public interface OkHttpResponseAndJSONObjectRequestListener {

    void onResponse(Response okHttpResponse, JSONObject response);

    void onError(ANError anError);
}
