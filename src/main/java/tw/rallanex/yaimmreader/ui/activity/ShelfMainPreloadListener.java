/*
 * Handles SplashActivity's main-shelf request, which uses a body-only JSON listener. The result
 * lands in AppState.shelfMainJson, an error is just logged, and jsonCounter is called either way.
 */
package tw.rallanex.yaimmreader.ui.activity;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.AppState;

final class ShelfMainPreloadListener implements JSONObjectRequestListener {
    
    private SplashActivity activity;
    
    ShelfMainPreloadListener(SplashActivity splashActivity) {
        activity = splashActivity;
    }
    
    @Override
    public final void onResponse(JSONObject response) {
        AppState.shelfMainJson = response;
        activity.jsonCounter();
    }
    
    @Override
    public final void onError(ANError anError) {
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(activity.tag, anError);
        activity.jsonCounter();
    }
}
