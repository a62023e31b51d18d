/*
 * Prepares process-wide state when the application starts, before any activity runs. onCreate
 * first sets AppState.context, then restores the saved login and preferences into AppState and
 * records the screen density and package name. It then creates the analytics tracker, starts the
 * networking library and opens the greenDAO database, handing two DAOs to SharedCore. Last, it
 * creates the internal directories, picks a storage directory, passes them to SharedCore and calls
 * SharedCore.init.
 */
package tw.rallanex.yaimmreader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

import tw.rallanex.dao.DaoMaster;
import tw.rallanex.dao.DaoSession;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.util.AppUtils;

public class YaimmReaderApp extends Application {
    private static final String LOG_TAG = YaimmReaderApp.class.getName();

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    /**
     * Creates the tracker on the first call and returns the same static instance afterwards;
     * synchronized so two threads can't both create one. analytics must already be set, which
     * onCreate does right before calling this.
     */
    synchronized private Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load by the time any app
        // code runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else because restoreLogin reads its preferences through
        // AppState.context.
        AppState.context = this;

        // 根據上次 SharedPrefs 內儲存的資訊，還原登入狀態。
        AppUtils.LoginState.restoreLogin();

        SharedPreferences prefs = PrefsHelper.getInstance(this).getPrefs("SortAndShowWayFile");
        AppState.sortWay = prefs.getInt("SortWay", 0);
        AppState.showWay = prefs.getInt("ShowWay", 0);
        // Missing keys fall back to sort and show mode 0, and to checkPermission true.
        AppState.checkPermission = PrefsHelper.getInstance(this).getPrefs("CheckPermission").getBoolean("CheckPermission", true);

        getResources();

        // Uses the system resources' metrics, so the density is the device screen's and is not
        // tied to this app's configuration.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        AppState.density = dm.density;

        AppState.packageName = getPackageName();

        //建立 Google Analytics Tracker
        analytics = GoogleAnalytics.getInstance(this);
        TrackerState.tracker = getTracker();

        // Fast Android Networking
        AndroidNetworking.initialize(this);

        // greenDao
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "main-db", null);
        // getWritableDatabase opens or creates "main-db" synchronously during startup.
        DaoSession daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        daoSession.getFileStatusDao();
        daoSession.getEncryptDao();
        com.ashokvarma.bottomnavigation.SharedCore.bookMarkDao = daoSession.getBookMarkDao();
        com.ashokvarma.bottomnavigation.SharedCore.epubSummaryDao = daoSession.getEpubSummaryDao();

        //  -- 內部記憶體 --
        // download file (internal)
        File downloads = new File(getFilesDir(), "downloads");
        // If mkdir fails, only an error is logged; startup continues, and the same path is still
        // used afterwards.
        if (!downloads.exists()) {
            boolean created = downloads.mkdir();
            if (!created) {
                Log.e(LOG_TAG, "Create internal download file error");
            }
        }
        com.ashokvarma.bottomnavigation.SharedCore.downloadDir = downloads;

        // tmp file (internal)
        File tmp = new File(getFilesDir(), "tmp");
        if (!tmp.exists()) {
            boolean created = tmp.mkdir();
            if (!created) {
                Log.e(LOG_TAG, "Create internal tmp file error");
            }
        }
        com.ashokvarma.bottomnavigation.SharedCore.tmpDir = tmp;

        // resource file (internal)
        File resources = new File(getFilesDir(), "resources");
        if (!resources.exists()) {
            boolean created = resources.mkdir();
            if (!created) {
                Log.e(LOG_TAG, "Create internal resource file error");
            }
        }

        //  -- 外部記憶體 --
        // 儲存檔案位址
        File external = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; either that or a
        // missing folder switches to an internal "storage" folder.
        if(external == null || !external.exists()) {
            // 如果外部位址存取不到，改用內部記憶體預設儲存檔案位置
            external = new File(getFilesDir(), "storage");
            if (!external.exists()) {
                boolean created = external.mkdir();
                if (!created) {
                    Log.e(LOG_TAG, "Create internal main storage error");
                }
            }
        }
        com.ashokvarma.bottomnavigation.SharedCore.storageDir = external;

        com.ashokvarma.bottomnavigation.SharedCore.init(this);
    }
}
