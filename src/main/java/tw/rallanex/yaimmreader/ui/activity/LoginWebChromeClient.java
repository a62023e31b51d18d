/*
 * Chrome client for the login WebView: JavaScript alerts go straight to the default
 * WebChromeClient handling, and the activity passed to the constructor is not kept.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LoginWebChromeClient extends WebChromeClient {
        LoginWebChromeClient(WebLoginActivity webLoginActivity) {
        }
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }
