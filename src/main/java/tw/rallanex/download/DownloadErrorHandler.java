/*
 * Reacts to a failure message by cancelling the task and showing a dialog that names the book; the
 * dialog's OK button runs CancelClickListener. The context, book and controller fields are
 * package-visible so that listener can reach them.
 */
package tw.rallanex.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import tw.rallanex.yaimmreader.R;

import tw.rallanex.sharedata.BookItem;

/**
 * Runs on the main looper so it can show a dialog for a download that failed (404 or otherwise).
 */
final class DownloadErrorHandler extends Handler {
    final Context context;
    final BookItem ebook;
    final DownloadProgressController progressController;
    private DownloadTask task;

    DownloadErrorHandler(DownloadTask task, Looper looper, Context context, BookItem ebook, DownloadProgressController progressController) {
        super(looper);
        this.task = task;
        this.context = context;
        this.ebook = ebook;
        this.progressController = progressController;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Cancelling keeps AsyncTask from calling onPostExecute if it hasn't run yet, so no
        // completion broadcast follows.
        task.cancel(true);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.download_error_title))
                .setMessage(String.format(context.getString(R.string.download_error_msg), ebook.getTitle()));
        dialog.setPositiveButton(R.string.ok, new CancelClickListener(this));

        dialog.show();
    }
}
