/*
 * Loads the shelf page data for a ShelfPresenter each time one is constructed. The constructor
 * either passes the cached shelf JSON straight to the presenter or hands itself to
 * BookServerApi.getShelfMain, whose result returns through onResponse or onError. A successful
 * response is stored in AppState.shelfMainJson before parsing, so later listeners reuse that copy
 * without a request.
 */
package tw.rallanex.yaimmreader.ui.fragments.rallanex.model;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.ui.fragments.rallanex.presenter.ShelfPresenter;
import tw.rallanex.yaimmreader.util.AppUtils;

/**
 * Parses the cached AppState.shelfMainJson when present. Otherwise, when online, this listener goes
 * to getShelfMain(); if not, the view shows no connection.
 */
public class ShelfResponseListener implements JSONObjectRequestListener {
    private final String tag = ShelfResponseListener.class.getName();
    private ShelfPresenter presenter;

    public ShelfResponseListener(ShelfPresenter presenter) {
        this.presenter = presenter;
        if (AppState.shelfMainJson == null) {
            if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
                com.bumptech.glide.c.a.BookServerApi.getShelfMain(this);
            } else {
                presenter.notifyNoConnection();
            }
        } else {
            presenter.parseShelf(String.valueOf(AppState.shelfMainJson));
        }
        // Runs on every path, including no connection, and shows the login prompt only when
        // restoreLogin returns false.
        presenter.setLoginVisible(!AppUtils.LoginState.restoreLogin());
    }

    @Override
    public void onError(ANError anError) {
        // The error is logged first, and then the presenter decides what the view shows.
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(tag, anError);
        presenter.notifyError(anError);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Stored before parsing, so the cache holds the response even if parsing it throws.
        AppState.shelfMainJson = response;
        presenter.parseShelf(String.valueOf(response));
    }
}
