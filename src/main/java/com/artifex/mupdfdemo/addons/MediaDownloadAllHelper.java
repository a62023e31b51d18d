/*
 * Downloads a list of media items after checking that their combined size fits the given free
 * space, showing a spinner and then a counted progress dialog. DownloadCheck sums each item's
 * content length on a background thread and posts the total to sizeCheckHandler. That handler
 * calls onResponse on the main thread. onResponse either refuses with a dialog or starts a worker
 * that downloads, moves and stores each item in order. The worker ends through
 * downloadCompleteHandler, or stops early when the cancel confirmation clears ThreadRUN. Rotation
 * is locked from DownloadCheck until completion, cancel or a lack of space.
 */
package com.artifex.mupdfdemo.addons;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.R;
import com.ashokvarma.bottomnavigation.SharedCore;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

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

import tw.rallanex.MediaPlaylistParser.MediaItem;

/**
 * Checks that the total size of all media items fits in FreeSize, then downloads them one by one
 * into the public directory filePath. Each file is moved into a per-file-id "media" folder and
 * passed to SharedCore.fileAdapter.storeFile.
 */
public class MediaDownloadAllHelper {
    Context context;
    MuPDFActivity activity;
    MediaItem[] itemArray;
    private ProgressDialog spaceCheckLoading; //檔案大小讀取進度條
    ProgressDialog downloadProgressLoading; //檔案下載進度條
    Handler downloadCompleteHandler, sizeCheckHandler;
    /**
     * Starts at 1 so that the value passed to setProgress after n items equals n. The end is
     * detected when it reaches itemArray.length + 1.
     */
    int progress = 1;
    /**
     * Filled in by sizeCheckHandler before onResponse compares it with FreeSize.
     */
    long AllFileSize = 0;
    /**
     * Cleared only by the cancel confirmation. The download worker checks it before each item, so
     * an item already in progress still finishes.
     */
    Boolean ThreadRUN=true;
    private long FreeSize;
    String filePath;

    public MediaDownloadAllHelper(Context context, MediaItem[] itemArray, long FreeSize, String filePath) {
        this.context = context;
        this.itemArray = itemArray;
        this.FreeSize = FreeSize;
        this.filePath = filePath;
        // The cast fails unless the context passed in is a MuPDFActivity, which is needed for the
        // orientation calls.
        activity=(MuPDFActivity) context;
        spaceCheckLoading = new ProgressDialog(context);
        downloadProgressLoading = new ProgressDialog(context);

        // Bound to the main looper so that onResponse, which creates and shows dialogs, runs on
        // the UI thread even though the message comes from a worker.
        sizeCheckHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                // The "FileSize" key must match the one DownloadCheck writes into the bundle.
                AllFileSize = (long) data.get("FileSize");
                Log.d("DownloadCheck: ", "做完");
                onResponse();
            }
        };

        // Posted by the download worker after the last item's progress step. It runs on the main
        // thread to restore rotation and show the completion dialog.
        downloadCompleteHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                new AlertDialog.Builder(MediaDownloadAllHelper.this.context)
                        .setTitle("下載完成")
                        .setMessage("檔案全數下載完成！")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        };
    }

    /**
     * Accepts only a bare file name so the download and move paths stay inside their directories.
     * For example, "a/b.mp3" is rejected because new File(name).getName() gives "b.mp3". "..", "."
     * and names containing a backslash are rejected as well.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    public void DownloadCheck(){
        // Locks rotation for the check and download. downloadCompleteHandler, a cancel and a lack of
        // space set it back to SCREEN_ORIENTATION_SENSOR.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        //檔案大小讀取進度條
        spaceCheckLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spaceCheckLoading.setMessage("檢查剩餘空間....");
        spaceCheckLoading.setIndeterminate(true);
        spaceCheckLoading.setCancelable(false);
        spaceCheckLoading.show();

        // Runs the size check off the UI thread, because opening URL connections blocks. This
        // thread then waits on the FutureTask and passes the total to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                FutureTask<Long> getTask = new FutureTask<>(new Callable<Long>() {
                            @Override
                            public Long call() {
                                long FileSize=0;
                                // Failures add nothing, and an unknown length adds the -1 that
                                // getContentLength returns. For example, lengths 1000 and -1 give
                                // a total of 999, so the check can undercount.
                                for (MediaItem item : itemArray) {
                                    Log.d("DownloadCheck", "FileName: " + item.getFileName());
                                    try {
                                        // get file size
                                        URL url = new URL(item.getUrl());
                                        URLConnection conn = url.openConnection();
                                        FileSize = FileSize+conn.getContentLength();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return FileSize;
                            }
                        });
                executor.submit(getTask);
                executor.shutdown();

                try {
                    Log.d("DownloadCheck", "start");
                    // Blocks this helper thread until every item has been measured. On an
                    // exception no message is sent, and the spinner stays up.
                    long FileSize = getTask.get();
                    Log.d("DownloadCheck", "finish");
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putLong("FileSize", FileSize);
                    message.setData(data);
                    sizeCheckHandler.sendMessage(message);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onResponse() {
        //讀取完畢，關閉進度條
        spaceCheckLoading.dismiss();
        // The comparison is strict, so a total equal to FreeSize takes the insufficient-space
        // branch.
        if (AllFileSize < FreeSize) {
            //進度條
            downloadProgressLoading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress is counted in items, not bytes, which matches the one setProgress step per
            // item in the worker.
            downloadProgressLoading.setMax(itemArray.length);
            downloadProgressLoading.setMessage("音檔下載中...");
            downloadProgressLoading.setIndeterminate(false);
            downloadProgressLoading.setCancelable(false);
            // The null listener only creates the button.
            downloadProgressLoading.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            downloadProgressLoading.show();
            // ask for confirmation before cancelling the download
            downloadProgressLoading.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(MediaDownloadAllHelper.this.context)
                            .setTitle("取消下載？")
                            .setMessage("取消下載檔案後，先前已下載的檔案將會被保留")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismissing here stops later progress steps, because the
                                    // worker's finally block only advances progress while the
                                    // dialog is showing. After a cancel the completion handler is
                                    // therefore never reached.
                                    ThreadRUN=false;
                                    downloadProgressLoading.dismiss();
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // One executor serves the whole loop, and each task is awaited with get()
                    // before the next is submitted. Items are therefore downloaded one at a time,
                    // in array order.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    for (MediaItem item : itemArray) {
                        if(ThreadRUN){
                            FutureTask<Boolean> dlTask = new FutureTask<>(
                                    new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() {
                                            Log.d("DownloadCheck", "FileName: " + item.getFileName());
                                            // A rejected name or a failed transfer returns false,
                                            // which skips the move and store steps. The finally
                                            // block below still advances the progress.
                                            if (!isPlainFileName(item.getFileName())) {
                                                return false;
                                            }
                                            InputStream input = null;
                                            OutputStream output = null;
                                            try {
                                                // get file size
                                                URL url = new URL(item.getUrl());
                                                URLConnection conn = url.openConnection();
                                                // The length comes from this first connection, and
                                                // openStream below makes a separate request for the
                                                // body.
                                                conn.connect();
                                                int FileSize = conn.getContentLength();
                                                //init file download process
                                                input = new BufferedInputStream(url.openStream(), 8192);
                                                // mkdirs creates the public directory on first use,
                                                // and it is a no-op if the directory already exists.
                                                Environment.getExternalStoragePublicDirectory(filePath).mkdirs();
                                                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(filePath) + "/" + item.getFileName());
                                                byte data[];
                                                // The buffer is 1024 bytes unless the server reports
                                                // a smaller positive size. For example, a 500-byte
                                                // file gets a 500-byte buffer, while an unknown
                                                // length of -1 falls back to 1024.
                                                if (FileSize > 1024 || FileSize <= 0) data = new byte[1024];
                                                else data = new byte[FileSize];
                                                int count = -1;
                                                while ((count = input.read(data)) != -1) {
                                                    output.write(data, 0, count);
                                                }
                                                output.flush();
                                                output.close();
                                                input.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                // A broken transfer is not moved or stored.
                                                return false;
                                            } finally {
                                                // Closes both streams again if the copy failed
                                                // partway. closeQuietly ignores a null stream and
                                                // any error, so the earlier explicit closes do no
                                                // harm.
                                                IOUtils.closeQuietly(input);
                                                IOUtils.closeQuietly(output);
                                            }
                                            return true;
                                        }
                                    });
                            executor.submit(dlTask);

                            try {
                                // Waits for this item's download before moving it, so the file is
                                // complete on disk when it is moved.
                                Boolean dlSuccess = dlTask.get();
                                if (dlSuccess) {
                                    File file = new File(Environment.getExternalStoragePublicDirectory(filePath), item.getFileName());
                                    // Below API 21 the file goes through SharedCore.downloadDir first. If a file of
                                    // that name is already there, it is reused instead.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        String fileName = file.getName();
                                        File recoverFile = new File(SharedCore.downloadDir, fileName);
                                        try {
                                            if (!recoverFile.isFile()) {
                                                FileUtils.moveFileToDirectory(file, SharedCore.downloadDir, true);
                                            }
                                            // After this, file points into SharedCore.downloadDir
                                            // whether it was just moved or already there. If the
                                            // move throws, file still points at the download
                                            // location.
                                            file = new File(SharedCore.downloadDir, fileName);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The destination is tmpDir/<fileId>/media/<name>.
                                    // FileUtils.moveFile throws if toFile already exists, and the
                                    // IOException handler below then skips the delete and store
                                    // steps for this item.
                                    File toDir = new File(SharedCore.tmpDir, SharedCore.joinPath(new String[]{"" + item.getFileId(), "media"}));
                                    File toFile = new File(toDir, item.getFileName());
                                    FileUtils.moveFile(file, toFile);
                                    // This is the same path as toFile, rebuilt from the directory
                                    // and name.
                                    File sourceFile = new File(toDir, toFile.getName());

                                    // Removes any copy left at the download location. For example,
                                    // below API 21 the move is skipped when a file of that name is
                                    // already in SharedCore.downloadDir, and the downloaded file stays here.
                                    File extFile = new File(Environment.getExternalStoragePublicDirectory(filePath), item.getFileName());
                                    if (extFile.exists()) {
                                        extFile.getCanonicalFile().delete();
                                    }

                                    // The get() blocks until the store finishes, so items are
                                    // stored in the same order as they are downloaded. The stored
                                    // path uses the same fileId/media/name layout as the temporary
                                    // copy.
                                    SharedCore.fileAdapter.storeFile(sourceFile, SharedCore.joinPath(new String[]{"" + item.getFileId(), "media", item.getFileName()}), true).get();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs for failed and rejected items as well, so the count reaches
                                // the end even when some items were not stored.
                                if (downloadProgressLoading.isShowing()) {
                                    Log.d("AndroidFastNetworking", "MediaFileName: " + item.getFileName());
                                    // With 3 items, the first pass sets 1 and leaves progress at
                                    // 2. The third pass sets 3 and leaves 4, which equals 3 + 1
                                    // and triggers completion.
                                    downloadProgressLoading.setProgress(progress++);
                                    Log.d("AndroidFastNetworking", "DownloadProgress: " + progress);
                                    downloadProgressLoading.show();
                                    if (progress == itemArray.length + 1) {
                                        downloadProgressLoading.dismiss();
                                        downloadCompleteHandler.sendMessage(new Message());
                                    }
                                }
                            }
                        }else break;
                    }
                    // Called after the loop ends or breaks on cancel. Every task has been awaited
                    // by then, so nothing is left running.
                    executor.shutdown();
                }
            }).start();
        } else {
            // The lock set in DownloadCheck is released here because no download will start.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            new AlertDialog.Builder(context)
                    .setTitle("儲存空間不足")
                    .setMessage("目前可用的儲存空間不足以下載檔案")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
