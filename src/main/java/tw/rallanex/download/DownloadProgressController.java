/*
 * Keeps the on-screen state of one download in step with its progress, using an optional container
 * and a RingProgressBar. Either view may be null and is then skipped. DownloadTask feeds
 * setProgress, and either a cancel or a completion hides the container and resets the bar to zero.
 * cancelDownload also removes the download from the system DownloadManager, while notifyCompleted
 * broadcasts a download_completed intent that carries the book.
 */
package tw.rallanex.download;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.view.RingProgressBar;

public final class DownloadProgressController {
    private Context context;
    private RelativeLayout container = null;
    private RingProgressBar progressBar;

    public DownloadProgressController(Context context, RingProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    public DownloadProgressController(Context context, RelativeLayout container, RingProgressBar progressBar) {
        this.context = context;
        this.container = container;
        this.progressBar = progressBar;
    }

    public final void showProgressBar() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    public final void setProgress(int percent) {
        // A zero percent, as reported before the total size is known, leaves the bar's current
        // value in place.
        if (progressBar != null && percent > 0)
            progressBar.setProgress(percent);
    }

    public final void cancelDownload(long downloadId) {
        if (container != null) container.setVisibility(View.GONE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }

        // A fresh requester is created just to reach DownloadManager.remove for this id.
        new DownloadRequester(context).removeDownload(downloadId);
    }

    public final void setContainer(RelativeLayout container) {
        this.container = container;
    }

    public final void notifyCompleted(BookItem ebook){
        if(container!=null)container.setVisibility(View.GONE);
        if(progressBar!=null){
            progressBar.setProgress(0);
        }
        Intent intent = new Intent();
        intent.putExtra("ebook", ebook);
        intent.setAction("download_completed");
        context.sendBroadcast(intent);
    }

    public final void setProgressBar(RingProgressBar progressBar){
        this.progressBar = progressBar;
    }
}
