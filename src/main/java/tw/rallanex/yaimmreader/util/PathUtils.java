package tw.rallanex.yaimmreader.util;

import android.os.Build;
import android.os.Environment;

import com.ashokvarma.bottomnavigation.SharedCore;

import tw.rallanex.yaimmreader.AppState;

public abstract class PathUtils {
    private static final String TAG = PathUtils.class.getName();

    public static String getDownloadPath() {
        // From API 21 to 28 an actual path is returned. Otherwise it is only the DIRECTORY_DOWNLOADS
        // name, not an absolute path: from API 29 on, DownloadManager takes only a standard
        // directory name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return SharedCore.downloadDir.getPath();
        }else {
            return Environment.DIRECTORY_DOWNLOADS;
        }
    }

    public static String downloadFileName(String aFileName) {
        // Returns its argument unchanged.
        return aFileName;
    }

    public static String buildDownloadUrl(String aPid, String aEncodedPid) {
        return SharedCore.downloadUrl(
                AppState.cuid,
                aPid,
                aEncodedPid
        );
    }
}
