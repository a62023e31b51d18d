/*
 * SplashLoadTask is started on every launch, before the network check and whatever its outcome.
 * requestCount is fixed before the first request goes out, and each listener class holds this
 * activity, logs through its tag field and ends in jsonCounter. The isFinishing test there keeps
 * MainActivity from being started again once the activity is already finishing.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.AppUtils;

/**
 * 啟動畫面：顯示標誌，連網時先向伺服器預先取得首頁與四個分類書櫃的資料（登入時再加會員書櫃），
 * 每個請求回覆（成功或失敗）都呼叫 jsonCounter()，全部回覆後開啟 MainActivity。
 * 未連網時由 SplashLoadTask 在兩秒後開啟 MainActivity。
 */
public class SplashActivity extends AppCompatActivity {
    String tag = SplashActivity.class.getName();

    /**
     * 已送出的請求數
     */
    private int requestCount = 0;

    /**
     * 已回覆的請求數
     */
    private int answerCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The extra upgrade step OnUpgradeReceiver asks for: books an older version left in the
        // store get their downloaded mark and update entry. It runs once.
        android.content.SharedPreferences upgradePrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the flag and the stored old version are gone before the
        // loaders below start.
        if (upgradePrefs.getBoolean("need-extra-upgrade", false)) {
            new tw.rallanex.license.sync.PlistTimestampSync(this).syncPlistTimestamps();
            upgradePrefs.edit().remove("need-extra-upgrade").remove("old-version").commit();
        }

        new SplashLoadTask(this).execute();

        if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
            // The pairing of segment and listener matches FeatureResponseListener: b booksListJson,
            // m magsListJson, jb japBooksListJson, jm japMagsListJson.
            requestCount = AppUtils.LoginState.restoreLogin() ? 6 : 5;
            com.bumptech.glide.c.a.BookServerApi.getShelfMain(new ShelfMainPreloadListener(this));
            com.bumptech.glide.c.a.BookServerApi.getShelfList("b", new BooksListPreloadListener(this));
            com.bumptech.glide.c.a.BookServerApi.getShelfList("m", new MagsListPreloadListener(this));
            com.bumptech.glide.c.a.BookServerApi.getShelfList("jb", new JapBooksListPreloadListener(this));
            com.bumptech.glide.c.a.BookServerApi.getShelfList("jm", new JapMagsListPreloadListener(this));
            if (requestCount == 6) {
                com.bumptech.glide.c.a.BookServerApi.getEbookShelf(new BookShelfCacheListener(this));
            }
        }
    }

    /**
     * 計算已回覆的請求，全部回覆後開啟主畫面。已結束時（SplashLoadTask 已開啟主畫面）不再開啟。
     */
    void jsonCounter() {
        // Example: when logged in, requestCount is 6; the first five replies only count and the
        // sixth opens MainActivity. When offline no listener is created, so this is never called
        // and requestCount stays 0.
        answerCount++;
        if (answerCount == requestCount && !isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
