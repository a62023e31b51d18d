/*
 * Handles the read-or-download button on a book page: after an optional analytics event it picks
 * one action from login state, local copy, network and shelf state. A book already recorded in
 * timeStampPrefs is opened. A book missing from the cached shelf JSON is first added to the shelf,
 * with the download-after-add flag set on EbookInfoActivity. Otherwise a download starts, unless
 * one is already running or the book is still being unpacked.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.view.View;
import android.widget.Toast;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.util.AppUtils;
import tw.rallanex.yaimmreader.util.BookOpener;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.bindecyptzip.DownloadState;
import tw.rallanex.sharedata.helper.TrackerState;

final class ReadDownloadClickListener implements View.OnClickListener {
    private EbookInfoActivity activity;
    
    ReadDownloadClickListener(EbookInfoActivity ebookInfoActivity) {
        activity = ebookInfoActivity;
    }
    @Override
    public final void onClick(View v) {
        // Analytics is optional; the event is skipped when no tracker has been set up.
        if(null != TrackerState.tracker) {
            TrackerState.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("book_single_action")
                    .setAction("click")
                    .setLabel("read_and_download")
                    .build());
        }
        if (AppUtils.LoginState.restoreLogin()) {
            // An entry in timeStampPrefs for this id is taken as a local copy, so the book opens
            // without checking the network.
            if (activity.timeStampPrefs.contains(activity.ebookId)) {
                BookOpener.getInstance().openBook(activity, activity.ebookId);
            } else if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
                // Shelf membership is a substring test on the cached JSON written by
                // BookShelfCacheListener; a missing cache counts as not on the shelf.
                if (com.ashokvarma.bottomnavigation.SharedCore.getString("BookShelfCache") == null
                        || !com.ashokvarma.bottomnavigation.SharedCore.getString("BookShelfCache").contains(activity.ebookId)) {
                    activity.setDownloading(true);
                    activity.setDownloadAfterAdd(true);
                    com.bumptech.glide.c.a.BookServerApi.addEbookShelf(activity.ebook.getProductId(), activity);
                    activity.hideGetBookButton();
                } else if (DownloadTasks.tasks.get(activity.ebookId) == null) {
                    // An id in pendingBookIds gets the "unzipping" toast instead of a new
                    // download.
                    if (!DownloadState.pendingBookIds.contains(activity.ebookId)) {
                        // startDownload runs only when checkWritePermission returns true;
                        // otherwise nothing more happens on this click.
                        if (AppUtils.StorageTarget.checkWritePermission(
                                activity, AppState.storagePermission)) {
                            activity.startDownload();
                        }
            
                    } else {
                        Toast.makeText(activity.getApplication(), "解壓縮中", Toast.LENGTH_SHORT)
                                .show();
            
                    }
                } else {
                    Toast.makeText(activity.getApplication(), "正在下載中", Toast.LENGTH_SHORT).show();
                }
        
            } else {
                AppState.showNoNetworkDialog(activity);
    
            }
        } else {
            activity.showLoginDialog();
    
        }
        
    }
}
