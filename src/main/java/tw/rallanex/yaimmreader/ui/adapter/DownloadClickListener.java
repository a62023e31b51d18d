/*
 * Reads context and recentBookId from the parent's adapter only at click time, so the current
 * recent book is used; BookRedownloader then does the lookup and download.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.DialogInterface;

import tw.rallanex.yaimmreader.util.BookRedownloader;

/**
 * 最近閱讀的書未下載時，對話框的「重新下載」：由會員書櫃快取找到這本書再下載一次。
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {
    private ReadRecentClickListener parent;

    DownloadClickListener(ReadRecentClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new BookRedownloader(parent.adapter.context, parent.adapter.recentBookId).redownloadBook();
    }
}
