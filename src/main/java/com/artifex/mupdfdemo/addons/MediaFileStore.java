/*
 * Finishes a DownloadManager download identified by downloadId. Store acts only on ids present in
 * MuPDFActivity.downloadIdList. For such an id, a background thread finds the item in
 * mDownloadingItemMap and copies the downloaded content through the ContentResolver into
 * tmpDir/<fileId>/media. It then deletes any public copy and passes the file to
 * SharedCore.fileAdapter.storeFile. Whether that succeeds or fails, the id is dropped from both
 * tracking structures and any open media windows are asked to redraw the item.
 */
package com.artifex.mupdfdemo.addons;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ashokvarma.bottomnavigation.SharedCore;

import tw.rallanex.MediaPlaylistParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;

public class MediaFileStore {
    private final String TAG = MediaFileStore.class.getName();

    private Context context;
    /**
     * Negative values are treated as a failed lookup in Store.
     */
    long downloadId;

    public MediaFileStore(Context context, long downloadId) {
        this.context = context;
        this.downloadId = downloadId;
    }

    /**
     * Rejects null, ".", ".." and names containing a path separator, such as "x/y.mp4", whose
     * getName gives "y.mp4".
     */
    private static String checkedFileName(String name) throws IOException {
        if (name == null || name.equals(".") || name.equals("..") || !new File(name).getName().equals(name)) {
            throw new IOException("Invalid file name: " + name);
        }
        return name;
    }

    /**
     * Gives a directory name for getExternalStoragePublicDirectory: Downloads below API 21,
     * otherwise the absolute path of SharedCore.downloadDir.
     */
    final String filePath() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Environment.DIRECTORY_DOWNLOADS;
        }

        return SharedCore.downloadDir.getAbsolutePath();
    }

    public void Store() {
        final ContentResolver resolver = context.getContentResolver();
        // A negative id is only logged; an id missing from downloadIdList is ignored without a log
        // entry.
        if (downloadId < 0) {
            Log.e(TAG, "Error getting download complete id");
        } else if (MuPDFActivity.downloadIdList.contains(downloadId)) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // Looked up before the try block so the finally block can use the same item
                    // for window updates.
                    MediaPlaylistParser.MediaItem item = MuPDFActivity.mDownloadingItemMap.getItemEntity(downloadId);
                    try {
                        InputStream in = resolver.openInputStream(MuPDFActivity.mDownloadManager.getUriForDownloadedFile(downloadId));

                        // A null stream is turned into an IOException so it takes the same catch
                        // and finally path as other failures.
                        if (in == null) {
                            throw new IOException("Downloaded file stream null");
                        }

                        String fileName = checkedFileName(item.getFileName());
                        File dstDir = new File(SharedCore.tmpDir, SharedCore.joinPath(new String[]{"" + item.getFileId(), "media"}));
                        File dstFile = new File(dstDir, fileName);
                        // Commons IO creates the missing parent directories, overwrites any
                        // existing file and closes the input stream.
                        FileUtils.copyInputStreamToFile(in, dstFile);


                        File file = new File(dstDir, dstFile.getName());
                        // filePath() picks the public directory that matches the API level.
                        File externalPublicFile = new File(Environment.getExternalStoragePublicDirectory(filePath()), fileName);

                        if (externalPublicFile.exists()) {
                            externalPublicFile.getCanonicalFile().delete();
                        }

                        // get() blocks this worker thread until the store completes; failures
                        // arrive as ExecutionException.
                        SharedCore.fileAdapter.storeFile(file, SharedCore.joinPath(new String[]{"" + item.getFileId(), "media", fileName}), true).get();

                    } catch (InterruptedException | ExecutionException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success or failure, so a later Store call for the same id
                        // finds it absent and does nothing.
                        MuPDFActivity.mDownloadingItemMap.remove(downloadId);
                        MuPDFActivity.downloadIdList.remove(Long.valueOf(downloadId));

                        //更新totlemediawindow
                        if (MuPDFActivity.isTotalMediaWindowShowing && TotalMediaWindowBuilder.mItemEntityPosition.get(item) != null) {

                            // The null check in the condition guarantees a position exists before
                            // putInt.
                            Bundle bundle = new Bundle();
                            bundle.putInt("update_position", TotalMediaWindowBuilder.mItemEntityPosition.get(item));
                            Message msg = new Message();
                            msg.setData(bundle);
                            TotalMediaWindowBuilder.mHandler.sendMessage(msg);

                        }
                        //更新currentmediawindow
                        if (MuPDFActivity.isCurrentMediaWindowShowing && CurrentMediaWindowBuilder.mItemEntityPosition.get(item) != null) {

                            // The current-media window is updated independently of the total
                            // window above.
                            Bundle bundle = new Bundle();
                            bundle.putInt("update_position", CurrentMediaWindowBuilder.mItemEntityPosition.get(item));
                            Message msg = new Message();
                            msg.setData(bundle);
                            CurrentMediaWindowBuilder.mHandler.sendMessage(msg);

                        }
                    }

                }
            });

            thread.start();
        }
    }
}
