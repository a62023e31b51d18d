package tw.rallanex.yaimmreader.ui.activity;

import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.h;

/**
 * Callback that ignores its result; the activity argument is not kept.
 */
final class EmptyApiCallbackA implements h {
    EmptyApiCallbackA(WebLoginActivity activity) {
        // nothing to do
    }
    @Override
    public void a(g clearBookShelfSyncCache) {
        // nothing to do
    }
}
