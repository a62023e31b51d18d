/*
 * Confirms cancelling a running download. If the book id still has a task in DownloadTasks.tasks,
 * the controller cancels that task's download id, the task is removed, stopCount drops by one and
 * a toast names the book.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import tw.rallanex.download.DownloadProgressController;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
    private DownloadProgressController progressView;
    private BookShelfAdapter adapter;
    private String id;
    private String name;

    CancelDownloadListener(BookShelfAdapter adapter, String id, DownloadProgressController progressView, String bookName) {
        this.adapter = adapter;
        this.id = id;
        this.progressView = progressView;
        this.name = bookName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The download may have completed, and YaimmReceiver removed the task, while the dialog
        // was open. In that case only a fixed not-found toast appears.
        if (DownloadTasks.tasks.containsKey(id)) {
            this.progressView.cancelDownload(DownloadTasks.tasks.get(id).getDownloadId());
            DownloadTasks.tasks.remove(id);
            TrackerState.stopCount--;
            Toast.makeText(AppState.context, String.format(adapter.context.getString(R.string.toast_success_cancel_download), name), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AppState.context, "找不到該書", Toast.LENGTH_SHORT).show();
        }
    }
}
