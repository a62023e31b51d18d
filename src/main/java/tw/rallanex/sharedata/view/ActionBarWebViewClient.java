/*
 * Keeps the web view activity's action bar and progress bar in step with page loads. A start
 * resets and shows the bar and puts the url in the subtitle, a commit sets the page title and url,
 * and a finish hides the bar.
 */
package tw.rallanex.sharedata.view;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 監控 {@link WebView} 的狀態調整 {@link ActionBar} 的狀態
 */
final class ActionBarWebViewClient extends WebViewClient {
    private RallanexWebViewActivity activity;
    private ActionBar actionBar;

    ActionBarWebViewClient(RallanexWebViewActivity activity, ActionBar actionBar) {
        super();
        this.activity = activity;
        this.actionBar = actionBar;
    }

    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // The title and url are wrapped in a colored font tag, which Html.fromHtml turns into
        // styled text.
        actionBar.setTitle(Html.fromHtml("<font color='#472A2B'>" + view.getTitle() + " </font>"));
        actionBar.setSubtitle(Html.fromHtml("<font color='#472A2B'>" + url + " </font>"));
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Resetting to 0 before showing the bar keeps a new load from starting at the last page's
        // progress.
        activity.progressBar.setProgress(0);
        activity.progressBar.setVisibility(View.VISIBLE);
        actionBar.setSubtitle(Html.fromHtml("<font color='#472A2B'>" + url + " </font>"));
    }
}
