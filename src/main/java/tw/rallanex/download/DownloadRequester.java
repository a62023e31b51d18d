/*
 * Wraps the system DownloadManager. enqueue starts a download into a public external directory and
 * returns its id, which removeDownload later cancels. Call setTitle before enqueue to replace the
 * default notification title.
 */
package tw.rallanex.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import tw.rallanex.yaimmreader.R;

public final class DownloadRequester {
    private DownloadManager downloadManager;
    private Context context;
    private String title;

    public DownloadRequester(Context context) {
        this.context = context;
        // The typed getSystemService(Class) overload exists only from API 23 (M); older versions
        // look the service up by name and cast it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            downloadManager = context.getSystemService(DownloadManager.class);
        } else {
            downloadManager = (DownloadManager) context.getSystemService(
                    Context.DOWNLOAD_SERVICE);
        }
    }

    public final long enqueue(String url, String destDir, String fileName, String desc) {
        // Instantiate the request.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Without setTitle, the title is an app string followed by "下載中".
        request.setDestinationInExternalPublicDir(destDir, fileName)
                .setTitle(title != null ? title : context.getString(R.string.app_name) + "下載中")
                .setDescription(desc)
                .setVisibleInDownloadsUi(true);
        // The returned id is what DownloadTask polls and what cancelDownload passes to
        // removeDownload.
        return downloadManager.enqueue(request);
    }

    public final void removeDownload(long downloadId) {
        downloadManager.remove(downloadId);
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
