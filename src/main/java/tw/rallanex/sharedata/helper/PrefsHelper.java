/*
 * Wraps private SharedPreferences files, each picked by a group name, to save strings and time
 * stamps and to list every entry. One instance is shared through getInstance, and all reads and
 * writes go through getPrefs on the Context it keeps. Writes use apply, so they are saved in the
 * background.
 */
package tw.rallanex.sharedata.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PrefsHelper {
    private static PrefsHelper instance = null;
    private Context context;

    /**
     * @param context 傳入 this
     */
    private PrefsHelper(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept; later calls ignore their argument.
     */
    public static PrefsHelper getInstance(Context context) {
        if (instance == null)
            instance = new PrefsHelper(context);
        return instance;
    }

    public final SharedPreferences getPrefs(String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    /**
     * 將目前時間以 yyyyMMddHHmmssSSS 格式轉成 long 後存入
     *
     * @param group the preference group
     * @param key   the key of data
     */
    public final void saveTimestamp(String group, String key) {
        AppSingleton.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date currentDate = new Date();
        String timestamp = formatter.format(currentDate);
        // The 17-digit stamp fits in a long. Because its fields run from year down to millisecond,
        // a later moment in the same default time zone gives a larger number.
        getPrefs(group).edit().putLong(key, Long.valueOf(timestamp)).apply();
    }

    public final void saveString(String group, String key, String value) {
        getPrefs(group).edit().putString(key, value).apply();
    }

    public final ArrayList<Map.Entry> getAll(String group) {
        SharedPreferences preferences = getPrefs(group);
        ArrayList<Map.Entry> memos = new ArrayList<>();
        Map<String, ?> entries = preferences.getAll();
        Set entrySet = entries.entrySet();
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry != null) {
                memos.add(entry);
            }
        }
        return memos;
    }
}
