/*
 * Passes the web view's load progress to the activity's progress bar; alerts are left to the
 * default WebChromeClient handling.
 */
package tw.rallanex.sharedata.view;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 網頁刷新的進度元件
 */
final class ProgressChromeClient extends WebChromeClient {
    private RallanexWebViewActivity activity;

    ProgressChromeClient(RallanexWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress runs from 0 to 100, which matches the default ProgressBar maximum of 100.
        activity.progressBar.setProgress(newProgress);
    }
}
