/*
 * Requests one category's magazine shelf and passes the result to the presenter. If the
 * connectivity check fails, no request is made and the presenter is asked to show the network
 * reminder. Otherwise this object is handed over as the JSON listener, so the reply comes back
 * through onError or onResponse.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.model;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.ui.fragments.groupMags.presenter.MagsPresenter;

public class MagsFetcher implements JSONObjectRequestListener
{
    private final String tag = MagsFetcher.class.getName();
    private MagsPresenter presenter;
    
    /**
     * The request starts inside the constructor, so creating the object is the whole call. The
     * presenter is stored first because the reminder branch and both callbacks use it.
     */
    public MagsFetcher(String cat, String id, MagsPresenter presenter)
    {
        this.presenter = presenter;
        if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected())
            com.bumptech.glide.c.a.BookServerApi.getShelfSingle(cat, id, this);
        else
            presenter.showNetworkReminder();
    }
    
    @Override
    public void onError(ANError anError)
    {
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(tag, anError);
        presenter.showError(anError);
    }
    
    @Override
    public void onResponse(JSONObject jsonObject)
    {
        // The reply is turned back into text because the presenter parses its beans from a string.
        presenter.parseMagsResponse(jsonObject.toString());
    }
}
