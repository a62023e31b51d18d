package tw.rallanex.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.HttpURLConnection;

import tw.rallanex.sharedata.BookItem;

/**
 * Polls DownloadManager for one download's progress in the background and reports completion on
 * the main thread.
 */
public final class DownloadTask extends AsyncTask {
    private long downloadId;
    DownloadProgressController progressController;
    BookItem ebook;
    private Context context;
    private Handler errorHandler;

    public DownloadTask(Context context, long downloadId, BookItem ebook, DownloadProgressController progressController){
        this.context = context;
        this.downloadId = downloadId;
        this.ebook = ebook;
        this.progressController = progressController;
        this.errorHandler = new DownloadErrorHandler(this, Looper.getMainLooper(), context, ebook, progressController);
    }

    public final long getDownloadId(){
        return downloadId;
    }

    public final DownloadProgressController getProgressController(){
        return progressController;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Query the download manager about downloads that have been requested.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        int progress = 0;
        Cursor cursor = null;
        // Poll until the download reaches 100 percent or the task is cancelled.
        while (progress < 100 && !isCancelled()) {
            cursor = downloadManager.query(query);
            if(cursor == null) break;
            if (!cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                // A 404 reason, or any other failure, is passed to errorHandler on the main looper,
                // and polling stops without reaching onPostExecute's normal completion.
                if(reason== HttpURLConnection.HTTP_NOT_FOUND || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED){
                    errorHandler.sendMessage(new Message());
                    cursor.close();
                    return null;
                }

                long bytesSoFar = cursor.getLong(
                        cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long sumBytes = cursor.getLong(
                        cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Multiplies before dividing, in long arithmetic: 512000 of 2048000 bytes gives
                // 25. An unknown or zero total leaves the progress as it is.
                if (sumBytes > 0) progress = (int)(100 * bytesSoFar / sumBytes);

                publishProgress(new Integer[]{progress});
            } else cancel(false); // the download was removed: end without the completion broadcast
            cursor.close();
            try { Thread.sleep(500); } catch (InterruptedException e) { break; }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Completion is posted to the main looper from a separate thread after a one-second delay.
        Handler handler = new CompletionHandler(this, Looper.getMainLooper());
        new Thread(new DelayedSender(this, handler)).start();
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // values is the Integer array passed to publishProgress.
        progressController.setProgress(((Integer[]) values)[0]);
        super.onProgressUpdate(values);
    }
}
