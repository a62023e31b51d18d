/*
 * Takes the answer to SplashActivity's "jm" shelf-list request. On success the JSON lands in
 * AppState.japMagsListJson, and on failure only a log line is written under the activity's tag.
 * Either way jsonCounter is called so the splash's reply count still completes.
 */
package tw.rallanex.yaimmreader.ui.activity;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import okhttp3.Response;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.AppState;

final class JapMagsListPreloadListener implements OkHttpResponseAndJSONObjectRequestListener {
    private SplashActivity activity;
    
    JapMagsListPreloadListener(SplashActivity splashActivity) {
        activity = splashActivity;
    }
    
    @Override
    public final void onResponse(
            Response okHttpResponse, JSONObject response) {
        AppState.japMagsListJson = response;
        activity.jsonCounter();
    }
    
    @Override
    public final void onError(ANError anError) {
        
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(activity.tag, anError);
        activity.jsonCounter();
    }
}
