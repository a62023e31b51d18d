/*
 * Fits any API taking a ResultCallback<Result>; because both methods are empty, the result,
 * success or failure, never reaches any screen or state.
 */
package tw.rallanex.yaimmreader.ui.activity;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Callback that ignores its result; the activity argument is not kept.
 */
final class SignOutCallback implements ResultCallback<Result> {
    SignOutCallback(WebLoginActivity activity) {
        // nothing to do
    }
    @Override
    public void onResult(Result result) {
        // nothing to do
    }
}
