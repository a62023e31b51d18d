// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (library not served by
// Maven Central): only the members the app calls, over OkHttp 3.12.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** The shared OkHttp client and worker threads are made on first use, so there is nothing to set up. */
    public static void initialize(Context context) {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
