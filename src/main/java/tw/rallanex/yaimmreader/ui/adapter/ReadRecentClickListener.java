/*
 * Handles the read button on ShelfAdapter's recent-book card. It logs an analytics event, then
 * opens the recent book if its id is a key in the adapter's TimeStamp preferences, or otherwise
 * asks whether to download it again.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.support.v7.app.AlertDialog;
import android.view.View;

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.BookOpener;

final class ReadRecentClickListener implements View.OnClickListener {
    /* Variables */

    /**
     * 相對應的 Shelf Adapter
     */
    final ShelfAdapter adapter;

    /* Constructor */

    /**
     * ReadRecentClickListener 唯一建構方法
     * @param adapter 相對應  Adapter
     */
    ReadRecentClickListener(ShelfAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * ShelfAdapter builds the recent card, and so this button, only when recentBookId is non-null,
     * so the lookup below always has an id.
     */
    @Override
    public final void onClick(View v) {
        // 計算Google Analytics事件發生點數 繼續閱讀最新的一本書（最近閱讀處）
        if (TrackerState.tracker != null) {
            // The event is sent only when a tracker exists, so the click still works without
            // analytics set up.
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("last_read_action")
                    .setAction("click")
                    .setLabel("keep_read")
                    .build()
            );
        }

        // 在timeStamp的prefs中尋求對應的編號
        if (adapter.prefs.contains(adapter.recentBookId)) {
            // 判斷有無該檔案，有的話就進Reader 載入檔案
            BookOpener.getInstance().openBook(adapter.context, adapter.recentBookId);
        } else {
            // The id is missing from the preferences here; the dialog's buttons get a
            // DownloadClickListener and a DismissClickListener, each built with this listener.
            new AlertDialog.Builder(adapter.context)
                    .setTitle(R.string.alert_redownload_book_title)
                    .setMessage(R.string.alert_redownload_book_msg)
                    .setPositiveButton(R.string.redownload, new DownloadClickListener(this))
                    .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                    .show();
        }
    }


}
