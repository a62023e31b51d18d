/*
 * For any message on its looper, tells the task's progress controller that the task's book has
 * finished downloading.
 */
package tw.rallanex.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CompletionHandler extends Handler {
    private DownloadTask task;

    CompletionHandler(DownloadTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        task.progressController.notifyCompleted(task.ebook);
    }
}
