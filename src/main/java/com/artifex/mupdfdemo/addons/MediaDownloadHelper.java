/*
 * Checks a media item's size, downloads it if it fits, and files the result in a per-item media
 * folder. DownloadCheck reads the content length from the item's URL on a background thread and
 * posts it to a main-looper Handler. That Handler stores it in FileSize and calls onResponse.
 * onResponse compares FileSize with FreeSize. If the file fits, a second thread streams the URL to
 * external storage while updating progress and percent, then moves the file into
 * tmpDir/<fileId>/media, deletes any public copy and hands it to SharedCore.fileAdapter.storeFile.
 * Otherwise it shows an alert dialog.
 */
package com.artifex.mupdfdemo.addons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.R;
import com.ashokvarma.bottomnavigation.SharedCore;

import tw.rallanex.MediaPlaylistParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class MediaDownloadHelper {
    private Context context;
    MediaPlaylistParser.MediaItem item;
    Handler downloadCheckHandler;

    /**
     * Written only by downloadCheckHandler, on the main thread, just before onResponse reads it.
     * It stays 0 until the size check reports back.
     */
    long FileSize = 0;
    /**
     * Free space from the constructor. onResponse downloads only when FileSize is strictly below
     * it, so equal values are treated as not enough room.
     */
    private long FreeSize;
    /**
     * Used two ways: appended to the external storage root when writing the download, and passed
     * to getExternalStoragePublicDirectory when deleting the public copy.
     */
    String filePath;

    /**
     * Running byte count for the current download, updated from the download thread and reset to 0
     * in onResponse's finally block.
     */
    public int progress = 0;
    public int percent = 0;

    /**
     * Rejects null, ".", ".." and any name whose File.getName differs from itself. For example
     * "a/b.mp3" yields "b.mp3" and is refused, so no separator can steer the output path.
     */
    private static String checkedFileName(String name) throws IOException {
        if (name == null || name.equals(".") || name.equals("..") || !new File(name).getName().equals(name)) {
            throw new IOException("Invalid file name: " + name);
        }
        return name;
    }

    /**
     * progress and percent belong to this helper's download until the finally block resets them.
     * An unknown or zero FileSize leaves percent as it is; 512 of 2048 bytes gives 25.
     */
    final void progressHelper(int DownloadSize, int FileSize) {
        // The parameter FileSize shadows the field; it is the content length read by the download
        // task, not the value from DownloadCheck.
        progress += DownloadSize;
        // Dividing as float before multiplying keeps the fraction; with integer division, 512/2048
        // would already be 0.
        if (FileSize > 0) percent = (int) ((float) progress / FileSize * 100);
    }

    /**
     * Only stores the arguments and builds the handler; no network work starts until DownloadCheck
     * is called.
     */
    public MediaDownloadHelper(Context context, MediaPlaylistParser.MediaItem item, long FreeSize, String filePath) {
        this.context = context;
        this.item = item;
        this.FreeSize = FreeSize;
        this.filePath = filePath;


        // Bound to the main looper, so onResponse, and the AlertDialog it may build, run on the UI
        // thread.
        downloadCheckHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // bundle.get returns Object; the cast and unboxing rely on DownloadCheck always
                // putting a long under "FileSize".
                FileSize = (Long) bundle.get("FileSize");
                Log.d("DownloadCheck: ", "做完");
                onResponse();
            }
        };
    }

    //check file size and available space
    public void DownloadCheck() {

        //check download file size
        Thread sizeCheckThread = new Thread(new Runnable() {
            public void run() {
                // Each check gets its own single-thread executor; calling shutdown right after
                // submit lets the executor's thread end once the one task finishes.
                ExecutorService sizeExecutor = Executors.newSingleThreadExecutor();
                FutureTask<Long> sizeTask = new FutureTask<>(
                        new Callable<Long>() {
                            public Long call() {
                                // A local value that shadows the field. It stays 0 if opening the
                                // connection throws, and becomes -1 when getContentLength reports
                                // an unknown length; -1 still passes the FreeSize test in
                                // onResponse.
                                long FileSize = 0;

                                Log.d("DownloadCheck", "FileName: " + item.getFileName());
                                try {
                                    URL url = new URL(item.getUrl());
                                    URLConnection conn = url.openConnection();
                                    // getContentLength returns an int, and -1 when the length is
                                    // unknown or larger than Integer.MAX_VALUE.
                                    FileSize += conn.getContentLength();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return FileSize;
                            }
                        }
                );
                sizeExecutor.submit(sizeTask);
                sizeExecutor.shutdown();

                try {
                    long FileSize;

                    Log.d("DownloadCheck", "start");
                    // Blocks this background thread, not the UI thread, until the size task
                    // returns.
                    FileSize = sizeTask.get();
                    Log.d("DownloadCheck", "finish");
                    //return these values to onResponse
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putLong("FileSize", FileSize);
                    msg.setData(data);
                    downloadCheckHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {

                    e.printStackTrace();

                }
            }
        });
        // Returns at once; the result arrives later through downloadCheckHandler.
        sizeCheckThread.start();

    }

    //download media when the size check is done
    public void onResponse() {
        //check available space
        if (FileSize < FreeSize) {
            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Same single-task executor pattern as the size check.
                    ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
                    FutureTask<Boolean> downloadTask = new FutureTask<>(
                            new Callable<Boolean>() {
                                public Boolean call() {
                                    Log.d("DownloadCheck", "FileName: " + item.getFileName());
                                    InputStream input = null;
                                    OutputStream output = null;
                                    try {
                                        URL url = new URL(item.getUrl());
                                        URLConnection connection = url.openConnection();
                                        connection.connect();
                                        // The length is read again here rather than taken from
                                        // FileSize, and becomes the total passed to
                                        // progressHelper.
                                        int fileLength = connection.getContentLength();
                                        // Validated before any file is opened, so a bad name ends
                                        // in the IOException catch and returns false.
                                        String fileName = checkedFileName(item.getFileName());
                                        input = new BufferedInputStream(url.openStream(), 8192);
                                        // The target path is the external storage root with
                                        // filePath and the checked name appended as plain strings.
                                        output = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + filePath + "/" + fileName);
                                        // The buffer holds at most 1024 bytes: a length of 300
                                        // gives a 300-byte buffer, while 5000 gives 1024.
                                        byte data[];
                                        // unknown or empty length falls back to a full-size buffer
                                        if (fileLength > 1024 || fileLength <= 0)
                                            data = new byte[1024];
                                        else
                                            data = new byte[fileLength];


                                        int count = -1;
                                        // Each chunk is counted in progressHelper before it is
                                        // written; read returns -1 only at end of stream.
                                        while ((count = input.read(data)) != -1) {
                                            progressHelper(count, fileLength);
                                            output.write(data, 0, count);
                                        }

                                        // The finally block closes both streams quietly as well,
                                        // which covers exceptions thrown before these lines.
                                        output.flush();
                                        output.close();
                                        input.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A broken transfer is not moved or stored.
                                        return false;
                                    } finally {
                                        IOUtils.closeQuietly(input);
                                        IOUtils.closeQuietly(output);
                                    }
                                    // Reached only when the copy loop finished without an
                                    // IOException.
                                    return true;
                                }
                            }
                    );
                    downloadExecutor.submit(downloadTask);
                    downloadExecutor.shutdown();
                    try {
                        // Blocks until the download task ends; a false result skips the move and
                        // store steps, but the finally block still runs.
                        if (downloadTask.get()) {
                            // Checked again here because this block re-derives the name; an
                            // invalid one goes to the IOException catch.
                            String fileName = checkedFileName(item.getFileName());
                            File file;
                            // Below API 21 the file is taken from the public Downloads directory
                            // and moved into SharedCore.downloadDir, unless SharedCore.downloadDir already holds a file of that
                            // name. Later versions expect it at the storage root plus the SharedCore.downloadDir
                            // path.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                //原路徑
                                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                                String filename = file.getName();

                                try {
                                    if (!new File(SharedCore.downloadDir, filename).isFile())
                                        FileUtils.moveFileToDirectory(file, SharedCore.downloadDir, true);
                                    file = new File(SharedCore.downloadDir, filename);
                                } catch (IOException e) {
                                    // If the move throws, file still points at the Downloads
                                    // location, and moveFile below tries from there.
                                    e.printStackTrace();
                                }

                            } else {
                                //原路徑
                                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SharedCore.downloadDir.getAbsolutePath(), fileName);
                            }
                            // Destination is tmpDir/<fileId>/media, with the segments joined by
                            // SharedCore.joinPath.
                            File dstDir = new File(SharedCore.tmpDir, SharedCore.joinPath(new String[]{"" + item.getFileId(), "media"}));
                            File dstFile = new File(dstDir, fileName);

                            // Commons IO moveFile fails if the source is missing or the
                            // destination already exists; the IOException catch then skips the
                            // store.
                            FileUtils.moveFile(file, dstFile);


                            file = new File(dstDir, dstFile.getName());
                            // The same name under the public directory named by filePath; removed
                            // so only the moved copy remains.
                            File externalPublicFile = new File(Environment.getExternalStoragePublicDirectory(filePath), fileName);

                            if (externalPublicFile.exists()) {
                                // The path is resolved canonically before deleting; the boolean
                                // result of delete is ignored.
                                externalPublicFile.getCanonicalFile().delete();
                            }

                            // get() waits for the store to finish; a failure inside it surfaces as
                            // the ExecutionException caught below.
                            SharedCore.fileAdapter.storeFile(file, SharedCore.joinPath(new String[]{"" + item.getFileId(), "media", fileName}), true).get();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success and failure alike: the counters go back to 0 for the
                        // next download, and open windows are asked to redraw this item.
                        percent = 0;
                        progress = 0;

                        //更新totlemediawindow
                        if (MuPDFActivity.isTotalMediaWindowShowing && TotalMediaWindowBuilder.mItemEntityPosition.get(item) != null) {

                            Bundle bundle = new Bundle();
                            // The position is checked for null in the condition above, so putInt
                            // always receives a real position.
                            bundle.putInt("update_position", TotalMediaWindowBuilder.mItemEntityPosition.get(item));
                            Message msg = new Message();
                            msg.setData(bundle);
                            // The window's handler receives the item's position under
                            // "update_position".
                            TotalMediaWindowBuilder.mHandler.sendMessage(msg);

                        }
                        //更新currentmediawindow
                        if (MuPDFActivity.isCurrentMediaWindowShowing && CurrentMediaWindowBuilder.mItemEntityPosition.get(item) != null) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("update_position", CurrentMediaWindowBuilder.mItemEntityPosition.get(item));
                            Message msg = new Message();
                            msg.setData(bundle);
                            // Same update for the current-media window, which can be open
                            // alongside the total window.
                            CurrentMediaWindowBuilder.mHandler.sendMessage(msg);

                        }
                    }

                }
            });

            downloadThread.start();
        } else {
            // Reached when FileSize is at least FreeSize; it runs on the main thread because
            // onResponse is called from downloadCheckHandler.
            new AlertDialog.Builder(context)
                    .setTitle("儲存空間不足")
                    .setMessage("目前可用的儲存空間不足以下載檔案")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })

                    .show();

        }
    }
}
