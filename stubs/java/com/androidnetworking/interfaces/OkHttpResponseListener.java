// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.OkHttpResponseListener
// (library not served by Maven Central). Called on the Android main thread; onResponse gets every
// answer whatever its status, with the body already read into memory.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {

    void onResponse(Response response);

    void onError(ANError anError);
}
