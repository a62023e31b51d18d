/*
 * Finishes a bookshelf sync. On success or failure it hides the progress dialog and restores the
 * entry's title, but only success stores the shelf data. The outcome is shown in a Snackbar.
 */
package tw.rallanex.yaimmreader.ui.fragments.more.view;

import android.support.design.widget.Snackbar;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.ActionLogger;

final class SyncBookshelfResponseListener implements JSONObjectRequestListener {
    private SyncBookshelfClickListener parent;

    SyncBookshelfResponseListener(SyncBookshelfClickListener clickListener) {
        this.parent = clickListener;
    }

    @Override
    public final void onError(ANError error) {
        this.parent.fragment.progressDialog.toggleSyncing(false);
        this.parent.preference.setTitle(this.parent.fragment.getString(R.string.sync_bookshelf));
        // The fragment's view may be gone when the reply arrives; in that case the Snackbar is
        // skipped.
        if (this.parent.fragment.getView() != null)
            Snackbar.make(this.parent.fragment.getView(), "出現一些錯誤", Snackbar.LENGTH_SHORT).show();
        // Logs the error under Fragment_more's tag.
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(Fragment_more.TAG, error);
    }

    @Override
    public final void onResponse(JSONObject response) {
        this.parent.fragment.progressDialog.toggleSyncing(false);
        // Stores the raw JSON text under BookShelfCache, the key that LogoutConfirmClickListener
        // removes on sign-out.
        com.ashokvarma.bottomnavigation.SharedCore.putObject("BookShelfCache", response.toString());
        ActionLogger.logEbookList();
        this.parent.preference.setTitle(this.parent.fragment.getString(R.string.sync_bookshelf));
        if (this.parent.fragment.getView() != null)
            Snackbar.make(this.parent.fragment.getView(), "書櫃同步完成", Snackbar.LENGTH_SHORT).show();
    }
}
