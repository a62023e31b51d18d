/*
 * Shows a web page inside a toolbar screen with JavaScript enabled. ActionBarWebViewClient gets
 * this activity and its action bar, ProgressChromeClient gets this activity, and the
 * package-visible progressBar field is what they update. Both the toolbar Up button and the Back
 * key end in onBackPressed, which steps back through the page history and closes the screen only
 * when no earlier page is left.
 */
package tw.rallanex.sharedata.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import tw.rallanex.yaimmreader.R;

/**
 * 程式內的網頁，網址由 Intent 的 data 帶入
 */
public class RallanexWebViewActivity extends AppCompatActivity {
    /** 網頁載入進度 (0~100)，由 ActionBarWebViewClient 與 ProgressChromeClient 更新 */
    ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ActionBarWebViewClient(this, actionBar));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        // The intent must carry a data URI; its string form is loaded unchanged.
        webView.loadUrl(getIntent().getData().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // 先回上一頁，沒有上一頁才關閉
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
