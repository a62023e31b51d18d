/*
 * Builds the book-server URLs through api() and sends them with AndroidNetworking at MEDIUM
 * priority. Replies reach the caller's listener asynchronously. Every call adds a token from
 * SharedCore.apiToken with the same name as its path segment, so the token always matches the API
 * it is sent to. The login call is the exception: it takes a finished URL from ebookLoginUrl.
 * Everything here reads AppState.context or SharedCore's folders, so those must be set before the
 * first call.
 */
package com.bumptech.glide.c.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StatFs;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;

/**
 * The app's client of its book server, with the network check, the free space and the date texts
 * the screens show. Every URL starts with the string resource api_base_url; the APIs live under
 * "api/ebook/<Name>.ashx" and each request carries the token of its API name.
 */
public final class BookServerApi {

    private BookServerApi() {
    }

    private static String api(String name) {
        // The name "ShelfMain" gives "<base>api/ebook/ShelfMain.ashx". The base is used as it is,
        // so it must end with a slash.
        return AppState.context.getString(R.string.api_base_url) + "api/ebook/" + name + ".ashx";
    }

    // 網路是否連線
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppState.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    // 剩餘可用空間 (GB)，以文字表示
    public static String freeSpaceGb() {
        StatFs fs = new StatFs(com.ashokvarma.bottomnavigation.SharedCore.storageDir.getAbsolutePath());
        // The free bytes are divided by 2^30 and printed unrounded: 5368709120 bytes gives "5.0".
        return String.valueOf(fs.getAvailableBytes() / 1073741824f);
    }

    // 出版日期 yyyyMMdd → yyyy<sep>MM<sep>dd
    public static String formatPublishDate(String date, String sep) {
        // The first eight characters are split 4-2-2 with the separator between them. A string
        // shorter than eight characters throws StringIndexOutOfBoundsException.
        return date.substring(0, 4) + sep + date.substring(4, 6) + sep + date.substring(6, 8);
    }

    // 下載時間 yyyyMMddHHmmssSSS → 日期 yyyy<sep>MM<sep>dd
    public static String formatDownloadDate(String timestamp, String sep) {
        // Only the first eight characters, the date part, are used; the time part is dropped.
        return formatPublishDate(timestamp, sep);
    }

    // 首頁 (ShelfMainBean)
    public static void getShelfMain(JSONObjectRequestListener listener) {
        AndroidNetworking.get(api("ShelfMain"))
                .addQueryParameter("token", com.ashokvarma.bottomnavigation.SharedCore.apiToken("ShelfMain"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(listener);
    }

    // 分類書櫃 b/m/jb/jm (ShelfListStatusBean)；listener 由網址的 type 參數認出是哪一個
    public static void getShelfList(String type, OkHttpResponseAndJSONObjectRequestListener listener) {
        // The response is delivered together with the JSON, so one listener can tell the four
        // shelf types apart by the request URL's type parameter.
        AndroidNetworking.get(api("ShelfList"))
                .addQueryParameter("type", type)
                .addQueryParameter("token", com.ashokvarma.bottomnavigation.SharedCore.apiToken("ShelfList"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsOkHttpResponseAndJSONObject(listener);
    }

    // 單一分類 (ShelfSingleBookBean / 雜誌分類 ShelfSingleMagsBean)
    public static void getShelfSingle(String type, String catId, JSONObjectRequestListener listener) {
        AndroidNetworking.get(api("ShelfSingle"))
                .addQueryParameter("type", type)
                .addQueryParameter("catId", catId)
                .addQueryParameter("token", com.ashokvarma.bottomnavigation.SharedCore.apiToken("ShelfSingle"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(listener);
    }

    // 會員書櫃 (EbookShelfBean)
    public static void getEbookShelf(JSONObjectRequestListener listener) {
        AndroidNetworking.get(api("EbookShelf"))
                .addQueryParameter("cuid", AppState.cuid)
                .addQueryParameter("token", com.ashokvarma.bottomnavigation.SharedCore.apiToken("EbookShelf"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(listener);
    }

    // 加入書櫃：免費書才會加入，其他回覆 402 (status "unpaid")；listener 拿到每個回覆，須看狀態碼
    public static void addEbookShelf(String pid, OkHttpResponseListener listener) {
        // Sent as a POST, so cuid, pid and token travel as form body fields, not as query
        // parameters.
        AndroidNetworking.post(api("AddEbookShelf"))
                .addBodyParameter("cuid", AppState.cuid)
                .addBodyParameter("pid", pid)
                .addBodyParameter("token", com.ashokvarma.bottomnavigation.SharedCore.apiToken("AddEbookShelf"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsOkHttpResponse(listener);
    }

    // Google 帳號登入的網址：帳號字串與登入金鑰 (沒有金鑰就不帶，伺服器回安全驗證失敗)
    public static String ebookLoginUrl(String key, String uid) {
        // appendQueryParameter escapes the values. A null key leaves that parameter out entirely.
        Uri.Builder url = Uri.parse(api("EbookLogin")).buildUpon().appendQueryParameter("uid", uid);
        if (key != null) {
            url.appendQueryParameter("key", key);
        }
        return url.build().toString();
    }

    // Google 帳號登入 (EbookLoginBean)
    public static void ebookLogin(String url, JSONObjectRequestListener listener) {
        // The URL is sent exactly as given; no token is added here.
        AndroidNetworking.get(url)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(listener);
    }
}
