/*
 * Stores the book-shelf JSON response for SplashActivity under the BookShelfCache key. Whether the
 * request succeeds or fails, it calls jsonCounter, so the splash screen counts this request as
 * finished either way.
 */
package tw.rallanex.yaimmreader.ui.activity;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

final class BookShelfCacheListener implements JSONObjectRequestListener {
    
    private SplashActivity activity;
    BookShelfCacheListener(SplashActivity splashActivity) {
        activity = splashActivity;
    }
    @Override
    public final void onResponse(JSONObject response) {
        // The cache is kept as raw JSON text; ReadDownloadClickListener later tests it with
        // contains() for a book id.
        com.ashokvarma.bottomnavigation.SharedCore.putObject("BookShelfCache", response.toString());
        activity.jsonCounter();
    }
    @Override
    public final void onError(ANError anError) {
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(activity.tag, anError);
        activity.jsonCounter();
    }
}
