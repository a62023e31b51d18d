/*
 * Holds app-wide state in static fields that callers must fill before use: the DAOs and folders
 * are assigned from outside, while the context and fileAdapter come from init. The server URLs,
 * the daily token and the key file all read the stored context, so init must run before any of
 * them. The key-value cache opens lazily on first access. Every cache helper catches
 * SnappydbException, logs it and falls back to doing nothing, returning null or returning an empty
 * list. The bookmark and layout helpers are pure arithmetic over DAO rows and display metrics.
 */
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.ashokvarma.bottomnavigation.utils.Utils;
import com.google.common.hash.Hashing;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.BookMarkDao;
import tw.rallanex.dao.EpubSummary;
import tw.rallanex.dao.EpubSummaryDao;
import tw.rallanex.files.FileAdapter;
import tw.rallanex.yaimmreader.R;

/**
 * The app's shared statics: the DAOs, the storage folders and the resource store, the key-value
 * cache, bookmark maths, grid metrics and the server addresses.
 */
public final class SharedCore {
    private static final String TAG = "SharedCore";

    // 書籤 (set by YaimmReaderApp)
    public static BookMarkDao bookMarkDao;
    // 書籤摘要
    public static EpubSummaryDao epubSummaryDao;
    // 書籍資源 (created by init(Context))
    public static FileAdapter fileAdapter;
    // 內部下載資料夾 (files/downloads)
    public static File downloadDir;
    // 內部暫存資源資料夾 (files/tmp)
    public static File tmpDir;
    // 加密資源資料夾 (external files dir, or files/storage)
    public static File storageDir;

    // The application context kept by init(Context)
    private static Context context;
    // Key-value cache, opened on first use
    private static DB cache;

    private SharedCore() {
    }

    /**
     * Keeps the application context and creates the resource store once. YaimmReaderApp sets
     * downloadDir, tmpDir and storageDir before the first call; BookOpener calls this again on every book open.
     */
    public static void init(Context ctx) {
        // The application context is kept instead of the caller's, so a finished activity is never
        // held by this static field.
        context = ctx.getApplicationContext();
        // fileAdapter is created only once; later calls only refresh the context.
        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(context);
        }
    }

    // 路徑組合：{"42", "db", "42.db"} -> "42/db/42.db"
    public static String joinPath(String[] segments) {
        return TextUtils.join(File.separator, segments);
    }

    private static String apiBaseUrl() {
        // Throws if init has not stored a context yet.
        return context.getString(R.string.api_base_url);
    }

    // 書籍下載網址
    public static String downloadUrl(String cuid, String pid, String encodedPid) {
        // Each query value is escaped with Uri.encode, so characters such as '&' or spaces in an
        // id cannot break the query string.
        return apiBaseUrl() + "api/ebook/DownloadBook.ashx?cuid=" + Uri.encode(cuid)
                + "&pid=" + Uri.encode(pid) + "&epid=" + Uri.encode(encodedPid);
    }

    // 封面網址
    public static String coverUrl(String pid) {
        return apiBaseUrl() + "covers/" + pid + ".png";
    }

    // API 驗證碼：API 名稱加當天日期的 MD5
    public static String apiToken(String apiName) {
        // The date uses the device's time zone. Locale.US keeps the digits ASCII, and the token
        // changes at local midnight.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Guava's HashCode.toString gives the 16-byte MD5 digest as 32 lowercase hex characters.
        return Hashing.md5().hashString(apiName + day, StandardCharsets.UTF_8).toString();
    }

    // 裝置序號
    public static String deviceSerial() {
        return Build.SERIAL;
    }

    /**
     * Every book is decrypted with the same key file, the asset yaimm.key, copied once into the
     * app's files folder. Returns its path.
     */
    public static String keyFilePath(String bookCode) {
        File keyFile = new File(context.getFilesDir(), "yaimm.key");
        // The asset is copied only while the file is missing. If the copy fails, the error is only
        // logged and the path is still returned.
        if (!keyFile.isFile()) {
            try {
                FileUtils.copyInputStreamToFile(context.getAssets().open("yaimm.key"), keyFile);
            } catch (IOException e) {
                Log.e(TAG, "Copy key file error", e);
            }
        }
        return keyFile.getAbsolutePath();
    }

    // Hidden string: not decoded.
    public static String hiddenString(int key, int[] data) {
        return null;
    }

    // 網路錯誤紀錄
    public static void logNetworkError(String tag, ANError error) {
        // A code of 0 comes with no server response, so only the detail is logged.
        if (error.getErrorCode() != 0) {
            Log.d(tag, "onError errorCode : " + error.getErrorCode());
            Log.d(tag, "onError errorBody : " + error.getErrorBody());
            Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
        } else {
            Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
        }
    }

    /* ---- 書籤 ---- */

    // 章節內進度 0..1 轉千分比
    public static int toPermille(float fraction) {
        // 0.2564 × 1000 = 256.4, which rounds to 256; 1.0 gives 1000.
        return Math.round(fraction * 1000);
    }

    // 本章 EPUB 書籤：頁碼 -> 進度千分比
    public static HashMap<Integer, Integer> chapterBookMarks(long bookId, int chapter, int totalPages) {
        HashMap<Integer, Integer> pages = new HashMap<>();
        List<BookMark> marks = bookMarkDao.queryBuilder().where(BookMarkDao.Properties.BookId.eq(bookId),
                BookMarkDao.Properties.Type.eq(1), BookMarkDao.Properties.Index.eq(chapter)).list();
        for (BookMark mark : marks) {
            // The progress is mapped back to a page: 500‰ of 20 pages gives page 10. Two marks
            // that map to the same page keep only the later one.
            pages.put(Math.round(mark.getProgress() / 1000.0F * totalPages), mark.getProgress());
        }
        return pages;
    }

    // 刪除書籤與其摘要
    public static void deleteBookMark(BookMark mark) {
        // The summary is read through the mark before the mark row is deleted.
        EpubSummary summary = mark.getEpubSummary();
        bookMarkDao.delete(mark);
        if (summary != null) {
            epubSummaryDao.delete(summary);
        }
    }

    /* ---- 版面 ---- */

    // 格狀書櫃欄數：每 120dp 一欄，至少 3 欄
    public static int gridColumns() {
        Resources system = Resources.getSystem();
        int widthDp = (int) (system.getDisplayMetrics().widthPixels / system.getDisplayMetrics().density);
        // On a 1080-pixel screen at density 2.625, the width is 411 dp, and 411 / 120 = 3 columns.
        // A 1280 dp tablet gets 10 columns.
        return Math.max(3, widthDp / 120);
    }

    // 格狀書櫃間距 (px)：12dp
    public static int gridSpacing() {
        // At density 3.0 the spacing is 36 pixels.
        return Math.round(12 * Resources.getSystem().getDisplayMetrics().density);
    }

    // dp -> px
    public static int dpToPx(Context ctx, float dp) {
        return Utils.dp2px(ctx, dp);
    }

    /* ---- 鍵值快取 ---- */

    private static DB cache() throws SnappydbException {
        if (cache == null) {
            // Opened on first use with the stored context, which is why init must have run first.
            cache = DBFactory.open(context, "cache-db");
        }
        return cache;
    }

    // 存字串
    public static void putString(String key, String value) {
        try {
            cache().put(key, value);
        } catch (SnappydbException e) {
            Log.e(TAG, "Cache put " + key + " error", e);
        }
    }

    // 存物件；字串照字串存，getString(key) 才讀得到
    public static void putObject(String key, Object value) {
        try {
            if (value instanceof String) {
                // Strings go through the String overload, so getString can read them back. Every
                // other value is cast to Serializable.
                cache().put(key, (String) value);
            } else {
                cache().put(key, (Serializable) value);
            }
        } catch (SnappydbException e) {
            Log.e(TAG, "Cache put " + key + " error", e);
        }
    }

    // 讀字串，沒有則 null
    public static String getString(String key) {
        try {
            // The exists check makes a missing key return null.
            if (cache().exists(key)) {
                return cache().get(key);
            }
        } catch (SnappydbException e) {
            Log.e(TAG, "Cache get " + key + " error", e);
        }
        return null;
    }

    // 刪除一筆
    public static void remove(String key) {
        try {
            cache().del(key);
        } catch (SnappydbException e) {
            Log.e(TAG, "Cache del " + key + " error", e);
        }
    }

    // 刪除所有以 prefix 開頭的
    public static void removeByPrefix(String prefix) {
        try {
            // findKeys lists every key that starts with the prefix, and each one is deleted in
            // turn.
            for (String key : cache().findKeys(prefix)) {
                cache().del(key);
            }
        } catch (SnappydbException e) {
            Log.e(TAG, "Cache del " + prefix + "* error", e);
        }
    }

    // 所有以 prefix 開頭的值
    public static List<?> listByPrefix(String prefix) {
        List<Object> values = new ArrayList<>();
        try {
            for (String key : cache().findKeys(prefix)) {
                // Each value is read back as a plain Object and keeps the order findKeys returns.
                values.add(cache().getObject(key, Object.class));
            }
        } catch (SnappydbException e) {
            Log.e(TAG, "Cache list " + prefix + "* error", e);
        }
        return values;
    }
}
