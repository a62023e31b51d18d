/*
 * Static helpers grouped in nested classes: a Taipei-time timestamp, one-time registration of the
 * shared broadcast receiver, density-scaled margins, a target base class that also holds the
 * storage permission and free-space checks, and restoring the saved login. Several of them read
 * AppState, so they expect the application's onCreate to have set AppState.context and density
 * first.
 */
package tw.rallanex.yaimmreader.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.receiver.YaimmReceiver;

public abstract class AppUtils {
    private static final String TAG = AppUtils.class.getName();

    /**
     * Resets the JVM default time zone to Asia/Taipei on every call, which changes it for all
     * later date handling in the process. It then formats the current time as yyyyMMddHHmmss, a
     * 14-digit string that sorts in time order.
     */
    public static String currentTimestamp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return timeFormat.format(Calendar.getInstance().getTime());
    }

    public static final class ReceiverRegistry {
        private static boolean registered = false;
        private static YaimmReceiver receiver = YaimmReceiver.getInstance();

        public static void register(Context context) {
            if (!registered) {
                // All three filters attach to the same singleton receiver, so it gets download,
                // decryption and connectivity broadcasts; the registered flag stops a second
                // registration.
                context.registerReceiver(receiver, new IntentFilter("download_completed"));
                context.registerReceiver(receiver, new IntentFilter("binDecrypt_completed"));
                context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                registered = !registered;
            }
        }

        public static void unregister(Context context) {
            if (registered) {
                // One unregisterReceiver call removes every filter registered for this receiver;
                // the context must be the one register used.
                context.unregisterReceiver(receiver);
                registered = !registered;
            }
        }
    }

    public static final class MarginHelper {
        /**
         * Copied once when MarginHelper is first loaded, so it stays 0 if that happens before
         * onCreate sets AppState.density.
         */
        private static float density = AppState.density;

        public static ViewGroup.MarginLayoutParams applyDensityMargins(View view, int left, int top, int right, int bottom) {
            // The view's layout params must be MarginLayoutParams or this cast throws; the object
            // the view holds is changed and returned. Example: density 1.5, left 5 and right 10
            // give a left margin of 7 (7.5 truncated) and a right margin of 15, with top and
            // bottom 0 whatever is passed.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // 上下邊界固定為 0
            int leftMargin = (int) (left * density),
                    topMargin = (int) (density * 0.0F),
                    rightMargin = (int) (right * density),
                    bottomMargin = (int) (density * 0.0F);

            lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            if (view == null) throw new NullPointerException();
            return lp;
        }

    }

    /**
     * Base for image-load targets: the load and lifecycle callbacks are no-ops here, while
     * subclasses supply sizing and onResourceReady. The request is null until setRequest is
     * called.
     */
    public static abstract class StorageTarget<Z> implements com.bumptech.glide.manager.LifecycleListener {
        private com.bumptech.glide.request.Request request;

        public void setRequest(com.bumptech.glide.request.Request request) {
            this.request = request;
        }

        @Nullable
        public com.bumptech.glide.request.Request getRequest() {
            return request;
        }

        public abstract void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb);

        public abstract void removeSizeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb);

        public void onLoadCleared(Drawable placeholder) { }

        public void onLoadStarted(Drawable placeholder) { }

        public abstract void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition);

        public void onLoadFailed(Drawable errorDrawable) { }

        @Override
        public void onStart() { }

        @Override
        public void onStop() { }

        @Override
        public void onDestroy() { }

        public static boolean checkWritePermission(Activity activity, String permission) {
            boolean isGranted = false;

            // Only WRITE_EXTERNAL_STORAGE is handled; any other permission string returns false
            // with no prompt.
            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (ActivityCompat.checkSelfPermission(AppState.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // shouldShowRequestPermissionRationale is false both before the first
                        // request and after the user chose not to be asked again, so
                        // checkPermission (default true) decides between requesting and sending
                        // the user to settings.
                        if ( !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && !AppState.checkPermission) {

                            new AlertDialog.Builder(activity)
                                    .setTitle("權限未開啟")
                                    .setMessage("需到 [設定] -> [應用程式] -> [BOOKLAND書城] -> [權限] (手機會因廠牌而異)\n來開啟您的權限")
                                    .setPositiveButton(R.string.setting,
                                            new SettingsClickListener(activity)
                                    ).show();
                        }
                        // 如果要求權限，就立即要求
                        else {
                            // Asks for write and read together with request code 1. The answer
                            // arrives later in the activity's onRequestPermissionsResult, so this
                            // call still returns false.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    },
                                    1);
                        }
                    } else {
                        isGranted = true;
                    }
            }

            return isGranted;
        }

        public static boolean hasEnoughSpace(Context context, String bookSize) {
            boolean hasSpace = false;

            // Example: bookSize "50" needs 200 MB, and a free-space reading of "1.5" gives 1536
            // MB, so the check passes. Equal sizes fail because the comparison is strict, and a
            // non-numeric string makes parseFloat throw.
            float requireSpace = Float.parseFloat(bookSize) * 4, // MB
                    availableSpace = Float.parseFloat(com.bumptech.glide.c.a.BookServerApi.freeSpaceGb()) * 1024; //MB
            Log.d(TAG, "下載所需的空間大小：" + requireSpace + "MB");
            Log.d(TAG, "剩餘可用空間大小：" + availableSpace + "MB");

            // 比較下載的整體大小 (*4) 應該在可用空間大小內。
            if (availableSpace > requireSpace) {
                hasSpace = true;
            } else {
                // 空間不足以下載的對話窗
                new AlertDialog.Builder(context)
                        .setTitle("儲存空間不足")
                        .setMessage("目前可用的儲存空間不足以下載電子書")
                        .setPositiveButton(R.string.ok, new DialogDismissListener())
                        .show();
            }

            return hasSpace;
        }
    }

    public static abstract class LoginState {
        private static String CUID_KEY = "LOGIN_CUID", NICKNAME_KEY = "LOGIN_NICKNAME";

        /**
         * Returns true at once if a cuid is already in AppState. Otherwise it reads
         * "YaimmPrefsFile". A stored cuid of exactly 8 characters is restored with its nickname,
         * or with a default greeting if there is none. Any other stored value clears both keys,
         * and no stored cuid leaves everything unchanged; only a restored cuid returns true.
         */
        public static boolean restoreLogin() {
            boolean isLogin = false;

            if (AppState.cuid == null) {
                SharedPreferences prefs = PrefsHelper.getInstance(AppState.context).getPrefs("YaimmPrefsFile");
                String cuid_restore = prefs.getString(CUID_KEY, null),
                        nick_restore = prefs.getString(NICKNAME_KEY, "親愛的BOOKLAND會員");

                if (cuid_restore != null) {
                    if (cuid_restore.length() == 8) {
                        AppState.cuid = cuid_restore;
                        AppState.nickname = nick_restore;
                        isLogin = true;
                    } else {
                        prefs.edit().remove(CUID_KEY).remove(NICKNAME_KEY).apply();
                    }
                }
            } else {
                isLogin = true;
            }

            return isLogin;
        }

    }
}
