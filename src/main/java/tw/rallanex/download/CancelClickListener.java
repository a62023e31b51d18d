package tw.rallanex.download;

import android.content.DialogInterface;
import android.widget.Toast;

import tw.rallanex.yaimmreader.R;

import tw.rallanex.sharedata.helper.TrackerState;

/**
 * When the error dialog is confirmed, removes the failed download from DownloadManager and from
 * the task registry.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    private DownloadErrorHandler handler;

    CancelClickListener(DownloadErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = handler.ebook.getBookId();
        if (DownloadTasks.tasks.containsKey(name)) {
            DownloadTask task = DownloadTasks.tasks.get(name);
            handler.progressView.cancelDownload(task.getDownloadId());
            DownloadTasks.tasks.remove(name);
            // stopCount is decremented only when a registered task was actually removed.
            TrackerState.stopCount--;
        } else {
            Toast.makeText(handler.context, handler.context.getString(R.string.toast_no_such_task), Toast.LENGTH_SHORT).show();
        }
    }
}
