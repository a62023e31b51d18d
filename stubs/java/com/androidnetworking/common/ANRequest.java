// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest and its GET/POST
// builders (library not served by Maven Central): only the members the app calls, over OkHttp 3.12.
// Requests run on background threads; listeners are called on the Android main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "ANRequest-worker");
        thread.setDaemon(true);
        return thread;
    });

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> queryParameters = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return this;
        }

        /**
         * The priority is ignored in this stub; the library's request queue orders waiting
         * requests by it.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new ANRequest(new Request.Builder().url(urlBuilder.build()).get().build());
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();
        private JSONObject jsonBody;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            jsonBody = jsonObject;
            return this;
        }

        /**
         * Ignored as in the GET builder, unlike the library.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        /** A JSON body, if one was added, wins over the form parameters. */
        public ANRequest build() {
            RequestBody body;
            if (jsonBody != null) {
                body = RequestBody.create(JSON_TYPE, jsonBody.toString());
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
                body = form.build();
            }
            return new ANRequest(new Request.Builder().url(url).post(body).build());
        }
    }

    /** 2xx with a JSON object body: onResponse; any other outcome: onError. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        WORKERS.execute(() -> {
            ANError error;
            try {
                Response response = fetch();
                if (response.isSuccessful()) {
                    JSONObject json = new JSONObject(response.peekBody(Long.MAX_VALUE).string());
                    onMainThread(() -> listener.onResponse(json));
                    return;
                }
                error = serverError(response);
            } catch (IOException e) {
                error = connectionError(e);
            } catch (JSONException e) {
                error = parseError(e);
            }
            ANError finalError = error;
            onMainThread(() -> listener.onError(finalError));
        });
    }

    /** Every answer, whatever its status: onResponse; no answer: onError. */
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        WORKERS.execute(() -> {
            try {
                Response response = fetch();
                onMainThread(() -> listener.onResponse(response));
            } catch (IOException e) {
                ANError error = connectionError(e);
                onMainThread(() -> listener.onError(error));
            }
        });
    }

    /** 2xx with a JSON object body: onResponse(response, json); any other outcome: onError. */
    public void getAsOkHttpResponseAndJSONObject(final OkHttpResponseAndJSONObjectRequestListener listener) {
        WORKERS.execute(() -> {
            ANError error;
            try {
                Response response = fetch();
                if (response.isSuccessful()) {
                    JSONObject json = new JSONObject(response.peekBody(Long.MAX_VALUE).string());
                    onMainThread(() -> listener.onResponse(response, json));
                    return;
                }
                error = serverError(response);
            } catch (IOException e) {
                error = connectionError(e);
            } catch (JSONException e) {
                error = parseError(e);
            }
            ANError finalError = error;
            onMainThread(() -> listener.onError(finalError));
        });
    }

    /**
     * Runs the call and reads the whole body into memory, so the returned response holds no
     * connection and its body can be read on the main thread. Parsing here only peeks at it.
     */
    private Response fetch() throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            byte[] bytes = body == null ? new byte[0] : body.bytes();
            MediaType type = body == null ? null : body.contentType();
            return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
        }
    }

    private static ANError serverError(Response response) throws IOException {
        ANError error = new ANError(response);
        error.setErrorCode(response.code());
        error.setErrorBody(response.peekBody(Long.MAX_VALUE).string());
        error.setErrorDetail("responseFromServerError");
        return error;
    }

    private static ANError connectionError(IOException e) {
        ANError error = new ANError(e);
        error.setErrorDetail("connectionError");
        return error;
    }

    private static ANError parseError(JSONException e) {
        ANError error = new ANError(e);
        error.setErrorDetail("parseError");
        return error;
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
