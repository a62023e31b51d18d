/*
 * Keeps user actions as actionLog objects in SharedCore under keys beginning "user_log" and later
 * uploads them in one batch. logDownload and logEbookList build entries through logAction, which
 * stamps the current time. uploadLogs collects every entry with that prefix, wraps the batch with
 * device details, the user's cuid and a token, and posts it asynchronously. Stored entries are
 * removed only by LogUploadListener after the server replies "ok".
 */
package tw.rallanex.yaimmreader.util;

import android.os.Build;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.beans.api.AddLogBatch.actionLog;

public class ActionLogger {
    static final String LOG_TAG = ActionLogger.class.getName();

    // 把目前儲存於 app 內的使用者紀錄上傳到 API
    public static void uploadLogs() {
        List<actionLog> actionLogs = (List<actionLog>) com.ashokvarma.bottomnavigation.SharedCore.listByPrefix("user_log");
        // A null or empty list sends nothing.
        if (actionLogs != null && actionLogs.size() > 0) {
            JSONArray logListJson = new JSONArray();
            for (actionLog log : actionLogs) {
                // A JSONException here drops only that entry from the batch.
                try {
                    JSONObject logJson = new JSONObject();
                    logJson.put("action_name", log.action_name);
                    logJson.put("action_time", log.action_time);
                    logJson.put("format", log.format);
                    logJson.put("pid", log.pid);
                    logJson.put("position", log.position);
                    logJson.put("remark", log.remark);

                    logListJson.put(logJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject content = new JSONObject();
            // Nothing is sent if the envelope cannot be built, so the stored entries stay for a
            // later upload.
            try {
                content.put("brand", Build.BRAND);
                content.put("cuid", AppState.cuid);
                content.put("logList", logListJson);
                content.put("model", Build.MODEL);
                content.put("sn", com.ashokvarma.bottomnavigation.SharedCore.deviceSerial());
                content.put("token", com.ashokvarma.bottomnavigation.SharedCore.apiToken("AddLogBatch"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            LogUploadListener listener = new LogUploadListener();

            // The request runs in the background; its outcome reaches the listener, not this
            // method.
            AndroidNetworking.post(AppState.context.getString(tw.rallanex.yaimmreader.R.string.api_base_url) + "api/ebook/AddLogBatch.ashx")
                    .addJSONObjectBody(content)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(listener);
        }
    }

    public static void logDownload(String pid, String format) {
        logAction("download_ebook", pid, format, "", "");
    }

    private static void logAction(String actionName, String pid, String format, String position, String remark) {
        String now = AppUtils.currentTimestamp();
        // Example key for pid "A1" and format "epub": "user_log_download_ebook_", then the
        // 14-digit time, then "_A1epub".
        actionLog log = new actionLog(actionName, now, pid, format, position, remark);
        // The key is "user_log_", the action name, "_", a 14-digit timestamp and the book, so two
        // books downloaded within one second keep a log each.
        com.ashokvarma.bottomnavigation.SharedCore.putObject("user_log_" + actionName + "_" + now + "_" + pid + format, log);
    }

    public static void logEbookList() {
        // With pid and format empty, two list views in the same second get the same key.
        logAction("ebook_list", "", "", "", "");
    }
}
