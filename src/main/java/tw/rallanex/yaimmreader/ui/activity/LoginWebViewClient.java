/*
 * Watches page loads in the login WebView for WebLoginActivity. It hides the activity's progress
 * indicator once the login URL finishes loading. Each navigation URL goes to the activity's
 * handleRedirect, and its answer is returned, so the WebView skips loading the page when that
 * answer is true.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LoginWebViewClient extends WebViewClient {

    private WebLoginActivity activity;

    LoginWebViewClient(WebLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Log.d("WebLoginActivity", "Login | url: " + url);
        Log.d("WebLoginActivity", "Login | WebView page finished");

        // Hide the progress indicator once the login page has finished loading
        if (url.equals(activity.loginUrl)) {
            // Only an exact string match hides it, so a loaded URL that differs by even a trailing
            // slash leaves the indicator visible.
            activity.loginProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Used on API 24 and later. Both overloads route the URL through handleRedirect, so redirect
     * handling lives in one place.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String urlNewString = request.getUrl().toString();

        return activity.handleRedirect(urlNewString);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // intercept the given "RedirectUrl"
        return activity.handleRedirect(url);
    }
}
