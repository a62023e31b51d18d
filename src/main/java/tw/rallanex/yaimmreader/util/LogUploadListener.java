/*
 * Receives the result of the batch log upload. Network errors go to SharedCore's error logger, and
 * the stored logs are kept for a later try. A response that Gson parses with status "ok" clears
 * every stored "user_log" entry.
 */
package tw.rallanex.yaimmreader.util;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.beans.api.AddLogBatch.addLogBatchResponse;

final class LogUploadListener implements JSONObjectRequestListener {

    @Override
    public final void onError(ANError error) {
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(ActionLogger.LOG_TAG, error);
    }

    @Override
    public final void onResponse(JSONObject response) {
        Gson gson = new Gson();
        addLogBatchResponse ack = gson.fromJson(response.toString(), addLogBatchResponse.class);

        // 確認從 endpoint 的回復是 {"status": "ok"}
        if (ack.status.equals("ok")) {
            // 回報紀錄已上傳後把 app 內的紀錄清空
            com.ashokvarma.bottomnavigation.SharedCore.removeByPrefix("user_log");
        }
    }
}
