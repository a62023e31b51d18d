/*
 * Wraps a DownloadManager: download validates the item's file name, then enqueues its URL into a
 * public external directory and returns the new id. cancel removes a download by that id.
 */
package com.artifex.mupdfdemo.addons;

import android.app.DownloadManager;
import android.net.Uri;

import tw.rallanex.MediaPlaylistParser;

import java.io.File;

public class MediaDownloadUtil {

    private DownloadManager dm;

    public MediaDownloadUtil(DownloadManager dm) {
        this.dm = dm;

    }

    public void cancel(long downloadId) {
        dm.remove(downloadId);
    }

    public long download(String dirPath, MediaPlaylistParser.MediaItem item) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getUrl()));

        String fileName = item.getFileName();
        // Same rule as checkedFileName elsewhere: "a/b.mp3" fails because getName gives "b.mp3".
        if (fileName == null || fileName.equals(".") || fileName.equals("..") || !new File(fileName).getName().equals(fileName)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        request.setDestinationInExternalPublicDir(dirPath, fileName);
        // The returned id is what cancel and MediaFileStore expect.
        return dm.enqueue(request);

    }

    /**
     * Alias for download, with the same validation and return value.
     */
    public long enqueue(String dirPath, MediaPlaylistParser.MediaItem item) {
        return download(dirPath, item);

    }

}
