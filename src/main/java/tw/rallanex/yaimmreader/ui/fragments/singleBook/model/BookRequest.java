/*
 * Sends the single-shelf request for a type and category id and relays the result to a
 * BookPresenter. The request starts in the constructor, and the network library later calls
 * onResponse or onError on this listener, which both forward to the presenter.
 */
package tw.rallanex.yaimmreader.ui.fragments.singleBook.model;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.ui.fragments.singleBook.presenter.BookPresenter;

public class BookRequest implements JSONObjectRequestListener {
    private final String TAG = BookRequest.class.getName();
    private BookPresenter presenter;

    public BookRequest(String type, String catId, BookPresenter presenter) {
        this.presenter = presenter;
        // When the connectivity check fails, the presenter hears about it at once, from inside
        // this constructor, and no request is sent.
        if(com.bumptech.glide.c.a.BookServerApi.isNetworkConnected())
            com.bumptech.glide.c.a.BookServerApi.getShelfSingle(type, catId, this);
        else
            presenter.onNoNetwork();
    }

    @Override
    public void onResponse(JSONObject response) {
        // The body is passed on as raw JSON text; the presenter does the parsing.
        presenter.onBooksResponse(response.toString());
    }

    @Override
    public void onError(ANError anError) {
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(TAG, anError);
        presenter.onError(anError);
    }
}
