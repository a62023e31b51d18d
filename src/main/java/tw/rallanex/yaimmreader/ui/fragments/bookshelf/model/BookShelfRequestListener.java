package tw.rallanex.yaimmreader.ui.fragments.bookshelf.model;

import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.ui.fragments.bookshelf.presenter.BookShelfPresenter;
import tw.rallanex.yaimmreader.util.AppUtils;

/**
 * Loads the bookshelf JSON for its presenter, either from the cache or over the network, starting
 * in the constructor.
 */
public class BookShelfRequestListener implements JSONObjectRequestListener {
    private BookShelfPresenter presenter;

    /**
     * Without a restored login, only showNotLoggedIn is called. With one, a cached
     * "BookShelfCache" value is delivered at once; otherwise this listener is passed on so the
     * request can be made.
     */
    public BookShelfRequestListener(BookShelfPresenter presenter) {
        this.presenter = presenter;
        // Serve the cached bookshelf when available, otherwise request it
        if (AppUtils.LoginState.restoreLogin()) {
            if (com.ashokvarma.bottomnavigation.SharedCore.getString("BookShelfCache") != null)
                this.presenter.onShelfFetched(com.ashokvarma.bottomnavigation.SharedCore.getString("BookShelfCache"));
            else
                com.bumptech.glide.c.a.BookServerApi.getEbookShelf(this);
        } else
            presenter.showNotLoggedIn();
    }

    @Override
    public void onError(ANError anError) {
        presenter.onError(anError);
        // A nonzero error code also logs the body and the response; code 0 logs only the detail.
        // The presenter is notified before any logging.
        if (anError.getErrorCode() != 0) {
            Log.d(BookShelfRequestListener.class.getName(), "onError errorCode : " + anError.getErrorCode());
            Log.d(BookShelfRequestListener.class.getName(), "onError errorBody : " + anError.getErrorBody());
            Log.d(BookShelfRequestListener.class.getName(), "onError errorDetail : " + anError.getErrorDetail());
            Log.d(BookShelfRequestListener.class.getName(), "onError getResponse : " + anError.getResponse());
        }
        else {
            Log.d(BookShelfRequestListener.class.getName(), "onError errorDetail : " + anError.getErrorDetail());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The response is stored as the new cache before the presenter gets it, so later listeners
        // are served from the cache instead of making a request.
        String jsonString = response.toString();
        com.ashokvarma.bottomnavigation.SharedCore.putString("BookShelfCache", jsonString);
        presenter.onShelfFetched(jsonString);
    }
}
