/*
 * Holds process-wide mutable state as public static fields shared across the app: the logged-in
 * user, display density, cached catalogue JSON, and the user's sort, display and permission-prompt
 * choices. It also has a helper that shows a one-button no-network dialog. The application's
 * onCreate fills several of these fields at startup, so code that reads them before that sees the
 * null, zero or false defaults.
 */
package tw.rallanex.yaimmreader;

import android.Manifest;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import org.json.JSONObject;

public final class AppState {
    public static String cuid = null;
    public static String nickname = null;
    public static String packageName = null;

    public static float density = 0;
    public static Context context = null;

    public static int appFlag = 0;

    public static JSONObject shelfMainJson = null;

    public static JSONObject japBooksListJson = null;

    public static JSONObject booksListJson = null;

    public static JSONObject magsListJson = null;

    public static JSONObject japMagsListJson = null;

    public static String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static int sortWay = 0;

    public static int showWay = 0;

    public static boolean checkPermission = false;

    public static void showNoNetworkDialog(Context context) {
        AlertDialog.Builder error = new AlertDialog.Builder(context)
                .setTitle("無網路")
                .setMessage("請檢查網路連線")
                .setPositiveButton("確認", new DismissListener());
        error.show();
    }
}
