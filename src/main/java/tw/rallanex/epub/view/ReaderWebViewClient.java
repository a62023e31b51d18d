package tw.rallanex.epub.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ReaderWebViewClient extends WebViewClient {

    private final String tag = ReaderWebViewClient.class.getName();

    private LinkListener linkListener;

    public ReaderWebViewClient(LinkListener listener) {
        this.linkListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This is the only place that sets visibility, so a view hidden before loading stays
        // hidden until the page is done.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.w(tag, "shouldOverrideUrlLoading: "+ url);
        if (url.contains("http://go.2/")) {
            linkListener.onInternalLink(url);
        } else {
            linkListener.onExternalLink(url);
        }
        // Returning true stops the WebView from loading the url itself.
        return true;
    }

    public interface LinkListener {
        /**
         * Links whose url contains "http://go.2/"
         *
         * @param url a link in url-format
         */
        void onInternalLink(String url);

        /**
         * All other links
         *
         * @param url a link in url-format
         */
        void onExternalLink(String url);
    }
}
