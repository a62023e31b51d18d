/*
 * Handles the OK button of the download-error dialog. It cancels the failed book's tracked
 * download through the progress controller, removes it from DownloadTasks and lowers
 * TrackerState.stopCount. If no task is tracked for the book, it shows a toast instead.
 */
package tw.rallanex.download;

import android.content.DialogInterface;
import android.widget.Toast;

import tw.rallanex.yaimmreader.R;

import tw.rallanex.sharedata.helper.TrackerState;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private DownloadErrorHandler handler;

    CancelClickListener(DownloadErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String bookId = handler.ebook.getBookId();
        if (DownloadTasks.tasks.containsKey(bookId)) {
            DownloadTask task = DownloadTasks.tasks.get(bookId);
            handler.progressController.cancelDownload(task.getDownloadId());
            DownloadTasks.tasks.remove(bookId);
            TrackerState.stopCount--;
        } else {
            Toast.makeText(handler.context, handler.context.getString(R.string.toast_no_such_task), Toast.LENGTH_SHORT).show();
        }
    }
}
