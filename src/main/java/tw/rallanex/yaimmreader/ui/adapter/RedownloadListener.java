/*
 * Handles the re-download button of the update dialog for one book. With network up and no task
 * for the book, it refuses with a toast while the book is unpacking. Otherwise, with write
 * permission and enough space, it clears the stored copy and enqueues a new download into the id's
 * .bin file, tracked like a first download. A running task for the book leads to the cancel
 * dialog, and no network leads to the no-network dialog.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.concurrent.Executors;

import tw.rallanex.bindecyptzip.DownloadState;
import tw.rallanex.download.DownloadProgressController;
import tw.rallanex.download.DownloadRequester;
import tw.rallanex.download.DownloadTask;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.AppUtils.StorageTarget;
import tw.rallanex.yaimmreader.util.CacheCleaner;
import tw.rallanex.yaimmreader.util.PathUtils;

final class RedownloadListener implements DialogInterface.OnClickListener {
    private BookItem book;
    private BookClickListener parent;
    private DownloadProgressController progressView;

    /**
     * progressView is the controller built for the tapped cell, so the new download's progress
     * shows in that cell's ring.
     */
    RedownloadListener(BookClickListener parent,BookItem ebook,DownloadProgressController progressView) {
        this.parent = parent;
        this.book = ebook;
        this.progressView = progressView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String id = book.getBookId();
        final String name = book.getTitle();
        if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
            // These steps match BookClickListener's first download, except that the cached copy is
            // cleared before enqueueing.
            if (DownloadTasks.tasks.size() <= 0 || DownloadTasks.tasks.get(id) == null) {
                final String bookId = book.getBookId();
                String url = book.getDownloadUrl();
                String title = book.getTitle();
                String bookSize = book.getBookSize();

                // A book still in pendingBookIds is unpacking, so it cannot be downloaded again yet.
                if (DownloadState.pendingBookIds.contains(bookId)) {
                    Toast.makeText(AppState.context, this.parent.adapter.context.getString(R.string.alert_Unzip_msg), Toast.LENGTH_SHORT).show();
                } else if (StorageTarget.checkWritePermission( this.parent.adapter.activity, AppState.storagePermission)
                        && StorageTarget.hasEnoughSpace(this.parent.adapter.context,bookSize)) {
                    // The adapter's downloader and downloadId are overwritten for this book,
                    // replacing whatever the last tap stored.
                    this.parent.adapter.downloader = new DownloadRequester(AppState.context);
                    this.parent.adapter.downloader.setTitle(this.parent.adapter.context.getString(R.string.app_name) + " Downloading book.....");
                    String downloadUrl = PathUtils.buildDownloadUrl(bookId, url);
                    String destinationDirectory = PathUtils.getDownloadPath();
                    String destinationFile = PathUtils.downloadFileName(bookId + ".bin");
                    // The old copy is cleared only once the new download is sure to start.
                    new CacheCleaner().clearBook(book.getBookId());
                    this.parent.adapter.downloadId = this.parent.adapter.downloader.enqueue(downloadUrl, destinationDirectory, destinationFile, title);
                    this.progressView.showProgressBar();
                    DownloadTask downloadTask = new DownloadTask(this.parent.adapter.context, this.parent.adapter.downloadId, book, this.progressView);
                    downloadTask.executeOnExecutor(Executors.newCachedThreadPool());
                    // Registering the task lets YaimmReceiver drop it when the download completes.
                    // After that, the binDecrypt_completed broadcast saves fresh TimeStamp and
                    // ReDownload entries.
                    DownloadTasks.tasks.put(bookId, downloadTask);
                    // Counted like a first download, so the book opens on its own only if it is
                    // the only counted download.
                    TrackerState.stopCount++;
                }
            } else {
                // Reached when a download of this book is already running, so the user is asked to
                // cancel it instead.
                AlertDialog.Builder alert = new AlertDialog.Builder(this.parent.adapter.context)
                        .setMessage(String.format(this.parent.adapter.context.getString(R.string.alert_cancel_download_msg), name))
                        .setPositiveButton(R.string.ok, new CancelDownloadListener(this.parent.adapter,id,progressView,name))
                        .setNegativeButton(R.string.cancel,new CancelDismissListener(this.parent.adapter));
                alert.show();
            }
        } else {
            AppState.showNoNetworkDialog(this.parent.adapter.context);
        }
    }
}
