package tw.rallanex.yaimmreader.ui.activity;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Callback that ignores its result; the activity argument is not kept.
 */
final class EmptyApiCallbackB implements ResultCallback<Result> {
    EmptyApiCallbackB(WebLoginActivity activity) {
        // nothing to do
    }
    @Override
    public void onResult(Result clearBookShelfPageCache) {
        // nothing to do
    }
}
