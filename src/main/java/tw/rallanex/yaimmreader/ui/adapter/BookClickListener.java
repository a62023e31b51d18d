/*
 * Routes a tap on a shelf cell to opening, updating or downloading its book. The tapped position
 * comes from the view id and the ring progress bar from the view tag, both set by BookShelfAdapter
 * on bind. A book with a TimeStamp entry opens, unless it is flagged for update, in which case a
 * dialog offers re-download, cancel or continue reading. A book not yet downloaded, with network
 * available, either starts a download tracked in DownloadTasks.tasks, is refused while it is still
 * unpacking, or gets a dialog to cancel the download already running.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.util.concurrent.Executors;

import tw.rallanex.bindecyptzip.DownloadState;
import tw.rallanex.download.DownloadProgressController;
import tw.rallanex.download.DownloadRequester;
import tw.rallanex.download.DownloadTask;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.sharedata.view.RingProgressBar;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.AppUtils.StorageTarget;
import tw.rallanex.yaimmreader.util.BookOpener;
import tw.rallanex.yaimmreader.util.PathUtils;

final class BookClickListener implements View.OnClickListener {
    /**
     * Package-visible so the dialog listeners built here can reach the adapter's context, activity
     * and download fields through it.
     */
    final BookShelfAdapter adapter;

    BookClickListener(BookShelfAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // These shared adapter fields always hold the latest tap. The dialog listeners below are
        // handed their own book and controller instead of rereading them.
        adapter.clickedPosition = view.getId();
        adapter.progressBar = (RingProgressBar)view.getTag();
        final BookItem ebook = adapter.books.get(adapter.clickedPosition);
        // A new controller wraps this cell's ring. The download task is given it so progress shows
        // in this cell, and the adapter re-points it at whichever holder later binds the same
        // book.
        final DownloadProgressController progressView = new DownloadProgressController(adapter.context, adapter.progressBar);
        String id = ebook.getBookId();
        String name = ebook.getTitle();
        // The TimeStamp entry is written when unpacking completes, so its presence means the book
        // is downloaded and unpacked.
        boolean isDownloaded = adapter.timeStampPrefs.contains(id);
        if (isDownloaded) {
            // The N default only applies when the key is absent, and then the contains check
            // already fails. For example, a stored "" with item flag Y shows the dialog, while a
            // stored "Y", or an item flag N, opens the book directly.
            String date = this.adapter.reDownloadPrefs.getString(id,"N");
            // A newer version is available: offer to download it again
            if(adapter.reDownloadPrefs.contains(ebook.getBookId()) && date.equals("")
                    && ebook.getReDownload().equals("Y")){
                // Re-download receives this same controller, so the new download's progress
                // appears in the tapped cell.
                AlertDialog.Builder alert = new AlertDialog.Builder(adapter.context)
                        .setTitle(R.string.alert_update_book_title)
                        .setMessage(String.format(adapter.context.getString(R.string.alert_update_book_msg), name))
                        .setPositiveButton(R.string.redownload, new RedownloadListener(this,ebook,progressView))
                        .setNeutralButton(R.string.cancel, new DismissListener(this))
                        .setNegativeButton(R.string.continue_reading, new ContinueReadingListener(this,id));
                alert.show();
            } else {
                BookOpener.getInstance().openBook(adapter.context,id);
            }
        } else {
            // When BookServerApi.isNetworkConnected() returns false, the no-network dialog is shown instead.
            if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
                // No task under this id, including an empty map, lets a new download start. An
                // existing task leads instead to the cancel dialog below.
                if (DownloadTasks.tasks.size() <= 0 || DownloadTasks.tasks.get(id) == null) {
                    final String bookId = ebook.getBookId();
                    String url = ebook.getDownloadUrl();
                    String title = ebook.getTitle();
                    String bookSize = ebook.getBookSize();

                    // A book still in pendingBookIds has not finished unpacking, so a new download
                    // is refused with a toast.
                    if (DownloadState.pendingBookIds.contains(bookId)) {
                        Toast.makeText(AppState.context, adapter.context.getString(R.string.alert_Unzip_msg), Toast.LENGTH_SHORT).show();
                    } else if (StorageTarget.checkWritePermission(adapter.activity, AppState.storagePermission)
                            && StorageTarget.hasEnoughSpace(this.adapter.context,bookSize)) {
                        // Reached only with write permission and enough free space for the listed
                        // book size; otherwise no download starts. A new requester replaces any
                        // earlier one on the adapter.
                        adapter.downloader = new DownloadRequester(AppState.context);
                        adapter.downloader.setTitle(adapter.context.getString(R.string.app_name) + " Downloading book.....");
                            String downloadUrl = PathUtils.buildDownloadUrl(bookId,url);
                            String destinationDirectory = PathUtils.getDownloadPath();
                            String destinationFile = PathUtils.downloadFileName(bookId+".bin");
                            // The returned id is kept by the DownloadTask. CancelDownloadListener
                            // later reads it back through the task to cancel this download.
                            adapter.downloadId = adapter.downloader.enqueue(downloadUrl, destinationDirectory, destinationFile, title);
                            progressView.showProgressBar();
                            DownloadTask downloadTask = new DownloadTask(adapter.context,adapter.downloadId, ebook, progressView);
                            // Each download runs on its own executor, so it can proceed alongside
                            // downloads of other books.
                            downloadTask.executeOnExecutor(Executors.newCachedThreadPool());
                            // Registering the task makes later taps on this book show the cancel
                            // dialog. YaimmReceiver removes the entry when the download completes.
                            DownloadTasks.tasks.put(bookId, downloadTask);
                            // Counts downloads started. It is decremented on cancel and reset to
                            // zero by YaimmReceiver once all work is done, and a value of 1 is one
                            // condition for opening the book on its own.
                            TrackerState.stopCount++;
                    }
                } else {
                    // Tapping a book that is already downloading asks whether to cancel it.
                    AlertDialog.Builder alert = new AlertDialog.Builder(adapter.context)
                            .setMessage(String.format(adapter.context.getString(R.string.alert_cancel_download_msg), name))
                            .setPositiveButton(R.string.ok, new CancelDownloadListener(adapter,id,progressView,name))
                            .setNegativeButton(R.string.cancel,new CancelDismissListener(adapter));
                    alert.show();
                }
            } else {
                AppState.showNoNetworkDialog(adapter.context);
            }
        }
    }
}
