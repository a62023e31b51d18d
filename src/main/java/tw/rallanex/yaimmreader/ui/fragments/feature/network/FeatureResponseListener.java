/*
 * Fetches the four featured shelf lists, coded "b", "m", "jb" and "jm", and feeds them to a
 * FeaturePresenter, caching each JSON reply in static AppState fields. The constructor starts the
 * work at once: it replays the cache, requests every segment, or asks the presenter to show the
 * network reminder. Replies arrive one by one, and all four are handed over together only once
 * every slot is filled. Because the cache is static, later presenters reuse it without network
 * calls.
 */
package tw.rallanex.yaimmreader.ui.fragments.feature.network;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import okhttp3.Response;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.ui.fragments.feature.presenter.FeaturePresenter;

public class FeatureResponseListener implements OkHttpResponseAndJSONObjectRequestListener {
    private final String tag = FeatureResponseListener.class.getName();
    private FeaturePresenter presenter;

    public FeatureResponseListener(FeaturePresenter presenter){
        this.presenter = presenter;
        // use the cached responses when all four segments are present, otherwise request them
        if (AppState.booksListJson !=null  && AppState.magsListJson!=null && AppState.japBooksListJson!=null && AppState.japMagsListJson!=null){
            presenter.loadBookCards(AppState.booksListJson.toString());
            presenter.loadMagazineCards(AppState.magsListJson.toString());
            presenter.loadJapaneseBookCards(AppState.japBooksListJson.toString());
            presenter.loadJapaneseMagazineCards(AppState.japMagsListJson.toString());
        }else{
            // When offline, no request is sent and the presenter shows its retry panel instead.
            if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
                com.bumptech.glide.c.a.BookServerApi.getShelfList("b", this);
                com.bumptech.glide.c.a.BookServerApi.getShelfList("m", this);
                com.bumptech.glide.c.a.BookServerApi.getShelfList("jb", this);
                com.bumptech.glide.c.a.BookServerApi.getShelfList("jm", this);
            } else{
                presenter.showNetworkReminder();
            }
        }
    }

    @Override
    public void onError(ANError anError) {
        // The error is logged first, then forwarded so the view can pick a dialog or a reminder
        // from the error code.
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(tag,anError);
        presenter.onError(anError);
    }

    @Override
    public void onResponse(Response response, JSONObject jsonObject) {
        // The segment is read back from the "type" query parameter of the reply's own request,
        // which is the code passed to getShelfList; an unknown code leaves the cache unchanged.
        switch (response.request().url().queryParameter("type").toString()){
            case "b":
                AppState.booksListJson=jsonObject;
                break;
            case "m":
                AppState.magsListJson=jsonObject;
                break;
            case "jb":
                AppState.japBooksListJson=jsonObject;
                break;
            case "jm":
                AppState.japMagsListJson=jsonObject;
                break;
        }
        // Nothing is shown until all four replies are in; the last arrival, in whatever order,
        // triggers the full load.
        if (AppState.booksListJson !=null  && AppState.magsListJson!=null && AppState.japBooksListJson!=null && AppState.japMagsListJson!=null){
            presenter.loadBookCards(AppState.booksListJson.toString());
            presenter.loadMagazineCards(AppState.magsListJson.toString());
            presenter.loadJapaneseBookCards(AppState.japBooksListJson.toString());
            presenter.loadJapaneseMagazineCards(AppState.japMagsListJson.toString());
        }
    }
}
