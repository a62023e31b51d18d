/*
 * Handles the outcome of a JSON network request made from the login screen. On success it caches
 * the response text under "BookShelfCache", clears the WebView cache and the cookies, and finishes
 * the activity with result code 200. On failure it logs the error and finishes with 404. Both
 * paths dismiss the passed progress dialog and show a toast before closing.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;

final class LoginRequestListener implements JSONObjectRequestListener {

    private WebLoginActivity activity;

    private ProgressDialog progressDialog;

    LoginRequestListener(WebLoginActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        // The response is stored as its JSON string form.
        com.ashokvarma.bottomnavigation.SharedCore.putString("BookShelfCache", response.toString());

        progressDialog.dismiss();

        activity.webView.clearCache(true);

        activity.clearCookies();

        Toast.makeText(AppState.context, R.string.login_success, Toast.LENGTH_SHORT).show();
        // The caller tells success from failure by this result code, 200 here or 404 in onError.
        activity.setResult(200);
        activity.finish();
    }

    @Override
    public void onError(ANError error) {
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError("WebLoginActivity", error);
        progressDialog.dismiss();

        Toast.makeText(AppState.context, R.string.login_failure, Toast.LENGTH_SHORT).show();
        activity.setResult(404);
        activity.finish();
    }
}
