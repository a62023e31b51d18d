/*
 * Handles the broadcasts that carry a book from download through unpacking to reading. A
 * download_completed intent drops the book's task from DownloadTasks.tasks and shows an unzip
 * notification. It then either starts BinDecryptManager or queues the book in
 * DownloadState.pendingBooks. A binDecrypt_completed intent saves the book's re-download flag and
 * a timestamp, which the shelf adapter reads to tell downloaded books apart. It may also open the
 * book, and once no work is left it uploads the action logs. Both branches read the book from the
 * ebook parcelable extra.
 */
package tw.rallanex.yaimmreader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.rallanex.bindecyptzip.BinDecryptManager;
import tw.rallanex.bindecyptzip.DownloadState;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.ui.shelf.NotificationHelper;
import tw.rallanex.yaimmreader.util.ActionLogger;
import tw.rallanex.yaimmreader.util.BookOpener;

public class YaimmReceiver extends BroadcastReceiver {
    private static YaimmReceiver instance;
    public YaimmReceiver(){
    }

    /**
     * Creates the shared receiver on the first call and returns that same object on every later
     * call.
     */
    public static YaimmReceiver getInstance() {
        if (instance == null) {
            instance = new YaimmReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        }
        // A finished download leaves the active task map. Decryption starts at once only if
        // pendingBookIds is empty; otherwise the book waits in pendingBooks. The id is added after
        // the check, so the first book still sees an empty set.
        if (intent.getAction().equals("download_completed")) {
            // Both actions expect a BookItem under the ebook extra. Without it bookItem is null
            // and the getBookId calls below throw.
            BookItem bookItem = intent.getParcelableExtra("ebook");
            ActionLogger.logDownload(bookItem.getLogTag(),bookItem.getBookId());
            DownloadTasks.tasks.remove(bookItem.getBookId());
            NotificationHelper.getInstance(context).showUnzipNotification(bookItem);
            if (DownloadState.pendingBookIds.size() == 0) {
                BinDecryptManager.getInstance().startDecrypt(AppState.context, bookItem);
            } else {
                DownloadState.pendingBooks.offer(bookItem);
            }
            DownloadState.pendingBookIds.add(bookItem.getBookId());
        }
        if (intent.getAction().equals("binDecrypt_completed")) {
            BookItem bookItem = intent.getParcelableExtra("ebook");
            String bookId = bookItem.getBookId();
            String reDownload = bookItem.getReDownload();
            // The flag is stored under the book id in the ReDownload group. The shelf adapter and
            // BookClickListener compare it with the empty string and with the item's current flag
            // to decide whether to offer an update.
            PrefsHelper.getInstance(AppState.context).saveString("ReDownload",bookId,reDownload);
            // A TimeStamp entry is what the shelf treats as downloaded. Its presence hides the
            // download icon, captions the cell with the download date and makes a tap open the
            // book.
            PrefsHelper.getInstance(AppState.context).saveTimestamp("TimeStamp",bookId);
            // The book opens on its own only when exactly one download is counted in stopCount and
            // startCount is neither 100 nor 200. The click listeners add one per started download
            // and the cancel listener subtracts one per cancel.
            if (TrackerState.stopCount == 1 && TrackerState.startCount!=100
                    &&TrackerState.startCount!=200) {
                    Intent bookIntent = BookOpener.getInstance().buildBookIntent(context,bookId);
                    if(bookIntent!=null) {
                        // The receiver's context is the application, not an activity.
                        bookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(bookIntent);
                    }
            }
            // With no download task left and pendingBookIds empty, the counter resets and the
            // collected logs upload. While another book is still downloading, both wait for a
            // later completion.
            if (DownloadTasks.tasks.size() == 0 && DownloadState.pendingBookIds.size() == 0) {
                TrackerState.stopCount = 0;
                ActionLogger.uploadLogs();
            }
            NotificationHelper.getInstance(context).showNewBookNotification(bookItem);
        }
    }
}
