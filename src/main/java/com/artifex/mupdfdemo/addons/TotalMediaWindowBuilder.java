/*
 * Builds a popup that lists every media item attached to the open document's pages. Each row
 * offers download, progress, play or stream controls, and a selection mode deletes downloaded
 * files. setData flattens the per-page arrays into mData once, registers three local broadcast
 * receivers and refreshes the title and menus. The RecyclerView adapter then reads mData under
 * mDataLock and picks each row's state from SharedCore.fileAdapter and
 * MuPDFActivity.mDownloadingItemMap. Downloads go to DownloadManager through MediaDownloadUtil or
 * MediaDownloadAllHelper, and ShowProgress polls them into the row's bar. Playback runs through
 * MediaPlayerView, with mPlayingItemPosition and mStreamPlayingItemPosition marking the
 * highlighted row until the completion receiver resets them.
 */
package com.artifex.mupdfdemo.addons;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.R;
import com.ashokvarma.bottomnavigation.SharedCore;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import android.support.v7.widget.LinearLayoutManager;

import tw.rallanex.MediaPlaylistParser;

public class TotalMediaWindowBuilder {
    final static String TAG = TotalMediaWindowBuilder.class.getName();
    /**
     * Broadcast synchronously just before a downloaded file starts playing from this window. It
     * differs from the action this class itself listens for, which is added to
     * mPlayerPlayIntentFilter in the constructor.
     */
    public static final String LOCAL_ACTION_MEDIA_PLAY = "com.artifex.mupdfdemo.addons.TotalMediaWindowBuilder.action.MEDIA_PLAY";
    private final ReadWriteLock MediaFileLock = new ReentrantReadWriteLock();
    private FloatingActionButton all_download_fab;
    DownloadManager mDownloadManager;
    /**
     * Static, so it is shared by every instance. setData fills it with each item's index in the
     * flattened mData, counting from 0 in the order the items are added.
     */
    public static HashMap<MediaPlaylistParser.MediaItem, Integer> mItemEntityPosition = new HashMap<>();

    /**
     * Selection state for delete mode, keyed by adapter position. Unchecking a box stores false
     * rather than removing the key, so a non-empty array can still hold no selection.
     */
    SparseBooleanArray mCheckStates;

    /**
     * Flattened list of every page's items, written once by setData under mDataLock's write lock.
     * It stays null until then, which getItemCount reports as 0 rows.
     */
    MediaPlaylistParser.MediaItem[] mData;
    Context mContext;
    private PopupWindow mWindow = null;
    /**
     * Both use -1 for no row. mPlayingItemPosition drives the highlight and the pause icon, while
     * mStreamPlayingItemPosition is set only when the item is streamed from its URL.
     */
    int mPlayingItemPosition = -1, mStreamPlayingItemPosition = -1;
    private TextView mTitle;
    /**
     * Guards mData: setData takes the write lock for the assignment, and readers such as
     * getItemCount, onBindViewHolder and setTitle take the read lock.
     */
    final ReadWriteLock mDataLock = new ReentrantReadWriteLock();
    /**
     * Read-locked while a row's download state is decided in onBindViewHolder, and write-locked
     * while a download-size task is scheduled.
     */
    final ReadWriteLock mDownloadingItemLock = new ReentrantReadWriteLock();
    /** One pool for every progress poll; its idle threads end after a minute. */
    private static final ExecutorService PROGRESS_POLLERS = Executors.newCachedThreadPool();

    /**
     * Static, so the handler created by the most recent constructor is the one any poster reaches.
     * It runs on the main looper because it touches views.
     */
    public static Handler mHandler;

    MediaPlayerView mMediaPlayerView;

    /**
     * Lets the window stop playback when the PDF activity broadcasts its destroy action;
     * registered in setData.
     */
    private IntentFilter mPdfPageDestroyIntentFilter = new IntentFilter("com.artifex.mupdfdemo.MuPDFActivity.action.DESTROY");

    /**
     * 0 is the normal list and 1 is delete-selection mode, in which checkboxes show and the
     * select-all, delete and cancel controls replace the delete-menu entry.
     */
    int mMode = 0;
    /**
     * Set once setData has registered the three receivers, so repeated setData calls do not
     * register them again.
     */
    private boolean mIsReceiversRegistered = false;

    /**
     * Field initializers, including mAdapter, the receivers and the filters, run before this body.
     * That lets the handler and initWindowView use them even though they are declared further
     * down.
     */
    public TotalMediaWindowBuilder(Context context) {
        super();
        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Refreshes one row on request from other code. The row index comes from the
        // "update_position" int in the message bundle, and a missing key reads as 0, so row 0 is
        // refreshed. The title and its free-space figure are refreshed as well.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int position = msg.getData().getInt("update_position");
                mAdapter.notifyItemChanged(position);
                setTitle();
                // In selection mode the delete-menu entry stays hidden, because the select-all,
                // delete and cancel controls are showing in its place.
                if (mMode != 1) {
                    mDelmenu.setVisibility(View.VISIBLE);
                }
            }
        };

        // The filter starts empty and gets its only action here, before setData registers
        // mPlayerPlayReceiver with it. A play action broadcast under this name therefore stops
        // this window's player.
        mPlayerPlayIntentFilter.addAction("com.artifex.mupdfdemo.addons.CurrentMediaWindowBuilder.action.MEDIA_PLAY");

        initWindowView();
    }

    /**
     * Polls DownloadManager on the shared poller pool until the download reports 100 percent,
     * pushing each value to the bar. For example, 3,000,000 of 12,000,000 bytes gives 3,000,000 *
     * 100 / 12,000,000 = 25. Multiplying by 100L before dividing keeps whole percents instead of
     * truncating to 0. An unknown total leaves the percentage unchanged. Polling also stops when
     * the download fails, succeeds or is removed, or when the bar is bound to another poll. Queries
     * are half a second apart, so the progress updates leave the main thread free.
     */
    final void ShowProgress(final long downloadId, final ProgressBar downloadprogress) {
        // The tag holds the poll last started for this bar. Recycled rows reuse bars, so the old
        // poll is cancelled and its loop ends at its next isCancelled check instead of writing
        // into a row that now shows another item.
        if (downloadprogress.getTag() instanceof AsyncTask) {
            ((AsyncTask<?, ?, ?>) downloadprogress.getTag()).cancel(false);
        }
        downloadprogress.setTag(new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);

                // Poll the download until it reports 100 percent or ends.
                int progressPercent = 0;
                while (progressPercent < 100 && !isCancelled()) {
                    Cursor c = mDownloadManager.query(q);
                    if (!c.isClosed() && c.getCount() > 0) {
                        c.moveToFirst();
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (total > 0) progressPercent = (int) (c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L
                                / total);
                        publishProgress(progressPercent);
                        // The status is checked after publishing, so the last percentage read is
                        // shown before polling stops on failure or success.
                        if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL) progressPercent = 100;
                    } else progressPercent = 100; // the download was removed
                    c.close();
                    if (progressPercent < 100) {
                        try { Thread.sleep(500); } catch (InterruptedException e) { break; }
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                downloadprogress.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // AsyncTask calls onPostExecute only for a poll that was not cancelled, so a
                // superseded poll does not clear the bar of the poll that replaced it.
                downloadprogress.setProgress(0);
            }
        }.executeOnExecutor(PROGRESS_POLLERS));
    }

    /**
     * From Lollipop on this is an absolute path from SharedCore.downloadDir; below it, it is the
     * DIRECTORY_DOWNLOADS name constant.
     */
    final String filePath() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? SharedCore.downloadDir.getAbsolutePath() : Environment.DIRECTORY_DOWNLOADS;
    }

    /**
     * Bytes available on the volume holding SharedCore.storageDir's path. In the block branch, 1000 blocks of 4096
     * bytes give 4,096,000.
     */
    final long getFreeStorageSpace() {
        // StatFs.getAvailableBytes exists only from API 18; older systems multiply the block count
        // by the block size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StatFs fs = new StatFs(SharedCore.storageDir.getAbsolutePath());
            return fs.getAvailableBytes();
        } else {
            StatFs fs = new StatFs(SharedCore.storageDir.getAbsolutePath());
            // Holding the block count in a long makes the product a long, so large volumes do not
            // wrap around the int range.
            long blocks = fs.getAvailableBlocks();
            return blocks * fs.getBlockSize();
        }
    }

    private void initWindowView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row layout is inflated with no parent because it becomes the PopupWindow's content
        // view.
        View customView = inflater.inflate(R.layout.layout_total_media_window, null);
        mCheckStates = new SparseBooleanArray();

        mListMedia = customView.findViewById(R.id.media_list);
        mTitle = customView.findViewById(R.id.text_title_bar);
        mMediaPlayerView = customView.findViewById(R.id.media_player);
        if (mMediaPlayerView == null) {
            Log.e(TAG, "Can't find MediaPlayerView");
        }

        mListMedia.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListMedia.setLayoutManager(linearLayoutManager);
        // mAdapter is a field initialized before the constructor runs, so it already exists here
        // even though mData is still null.
        mListMedia.setAdapter(mAdapter);

        mDelmenu = customView.findViewById(R.id.text_delmenu);
        mDelmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDelmenu.setVisibility(View.GONE);
                mSelectall.setVisibility(View.VISIBLE);
                mDel.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                // Switching to mode 1 and rebinding every row makes the checkboxes visible in
                // onBindViewHolder.
                mMode = 1;
                mAdapter.notifyDataSetChanged();
            }
        });

        mSelectall = customView.findViewById(R.id.text_selectall);
        mSelectall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only items whose path passes SharedCore.fileAdapter.isFileExist are marked. This matches the rows
                // whose checkbox is enabled in onBindViewHolder.
                for (int i = 0; i < mData.length; i++) {
                    if (SharedCore.fileAdapter.isFileExist(mData[i].getPath())) {
                        mCheckStates.put(i, true);
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        });

        mDel = customView.findViewById(R.id.text_del);
        mDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens only when at least one stored state is true, because unchecked
                // boxes leave false entries behind.
                if (mCheckStates.size() > 0 && mCheckStates.indexOfValue(true) >= 0) {
                    new android.app.AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.del_files_confirm))
                            .setMessage(mContext.getString(R.string.del_files_confirm_msg))
                            .setCancelable(true)
                            .setPositiveButton(mContext.getString(R.string.delete),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Playback is stopped first, since the file being
                                            // played may be among the selected ones.
                                            if (mMediaPlayerView != null) mMediaPlayerView.stop();

                                            for (int i = 0; i < mCheckStates.size(); i++) {
                                                if (mCheckStates.valueAt(i)) {
                                                    // The key is the adapter position stored by a
                                                    // checkbox click or by select-all, so it indexes
                                                    // mData directly.
                                                    int pos = mCheckStates.keyAt(i);

                                                    try {
                                                        // The get call blocks the main thread until the
                                                        // deletion future finishes. A row is rebound only
                                                        // when the future reports true, and exceptions are
                                                        // only logged.
                                                        if (SharedCore.fileAdapter.deleteFile(mData[pos].getPath()).get()) {
                                                            mAdapter.notifyItemChanged(pos);
                                                        }
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    } catch (ExecutionException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            // Selections are cleared after every delete, whether
                                            // each deletion succeeded or not.
                                            mCheckStates.clear();

                                            // Wait for file deleted.
                                            try {
                                                Thread.sleep(100);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            // The title includes free space, which the deletions
                                            // changed. setDelMenuButtonShow may leave selection
                                            // mode when no downloaded file remains.
                                            setTitle();
                                            setDelMenuButtonShow();
                                        }
                                    }
                            )
                            .setNegativeButton(mContext.getString(R.string.dismiss),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .show();
                }
            }
        });

        mCancel = customView.findViewById(R.id.text_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel returns to mode 0, drops all selections and rebinds so the checkboxes
                // hide again.
                mDelmenu.setVisibility(View.VISIBLE);
                mSelectall.setVisibility(View.GONE);
                mDel.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mMode = 0;
                mCheckStates.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        this.all_download_fab = customView.findViewById(R.id.all_download_fab);
        this.all_download_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connected active network only a toast is shown, and nothing is queued.
                if (isConnectingToInternet(mContext)) {
                    // Collect the items that are not downloaded yet.
                    MediaPlaylistParser.MediaItem[] notDownloaded = new MediaPlaylistParser.MediaItem[0];
                    for (MediaPlaylistParser.MediaItem item : mData) {
                        if (!SharedCore.fileAdapter.isFileExist(item.getPath())) {
                            // ArrayUtils.add returns a new array one element longer each time, so
                            // the result keeps mData's order.
                            notDownloaded = org.apache.commons.lang3.ArrayUtils.add(notDownloaded, item);
                        }
                    }
                    // The array is copied into a final variable so the dialog's anonymous listener
                    // can read it.
                    final MediaPlaylistParser.MediaItem[] items = notDownloaded;

                    new android.app.AlertDialog.Builder(mContext)
                            .setTitle("\u5168\u90e8\u4e0b\u8f09\uff1f")
                            .setMessage("\u5373\u5c07\u958b\u59cb\u4e0b\u8f09\u5269\u9918\u7684 " + items.length + " \u500b\u97f3\u6a94")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The helper gets the current free space and the directory
                                    // from filePath(). The popup is then dismissed, and its
                                    // dismiss listener clears
                                    // MuPDFActivity.isTotalMediaWindowShowing.
                                    new MediaDownloadAllHelper(mContext, items, getFreeStorageSpace(), filePath())
                                            .DownloadCheck();
                                    getWindow().dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(mContext, R.string.no_connecting_to_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The window is created focusable, but setFocusable(false) below overrides that before it
        // is shown.
        mWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setTouchable(true);
        mWindow.setFocusable(false);
        mWindow.setOutsideTouchable(false);
    }

    /**
     * Returns false when there is no connectivity service or no active network; otherwise it
     * reports whether the active network is connected.
     */
    final boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }

        return false;
    }

    /**
     * Picks the largest binary unit holding at least one whole unit. For example, 1,572,864 bytes
     * gives 0 for GB and 1 for MB, so it prints 1,572,864 / 1,048,576 = 1.5 MB. Under 1024 bytes
     * the divisor stays 1 and the unit stays Bytes.
     */
    private String printAvailableSpace() {
        long avspace = getFreeStorageSpace();
        float divisor = 1;
        String unit = "Bytes";

        if ((avspace / (1 << 30)) > 0) {
            divisor = 1 << 30;
            unit = "GB";
        } else if ((avspace / (1 << 20)) > 0) {
            divisor = 1 << 20;
            unit = "MB";
        } else if ((avspace / (1 << 10)) > 0) {
            divisor = 1 << 10;
            unit = "KB";
        }

        return mContext.getString(R.string.available_space_x, (avspace / divisor), unit);
    }

    /**
     * Only the two position fields are reset to -1; no rows are rebound here, so callers refresh
     * the view themselves.
     */
    final void resetPlayingView() {
        // Reset view.
        if (TotalMediaWindowBuilder.this.mPlayingItemPosition >= 0 || TotalMediaWindowBuilder.this.mStreamPlayingItemPosition >= 0) {
            TotalMediaWindowBuilder.this.mPlayingItemPosition = -1;
            TotalMediaWindowBuilder.this.mStreamPlayingItemPosition = -1;
        }
    }

    /**
     * Two scans over mData: one for any downloaded item, one for all items downloaded. With an
     * empty mData, hasfile is false and every item counts as downloaded, so the download-all
     * button and the delete-menu entry both hide.
     */
    final void setDelMenuButtonShow() {
        boolean hasfile = false;
        for (int i = 0; i < mData.length; i++) {
            if (SharedCore.fileAdapter.isFileExist(mData[i].getPath())) {
                hasfile = true;
                break;
            }
        }
        boolean is_all_medias_downloaded = true;
        for (int i = 0; i < mData.length; i++) {
            if (!SharedCore.fileAdapter.isFileExist(mData[i].getPath())) {
                is_all_medias_downloaded = false;
                break;
            }
        }
        if (is_all_medias_downloaded){
            this.all_download_fab.setVisibility(View.GONE);
        }else{
            this.all_download_fab.setVisibility(View.VISIBLE);
        }
        // In mode 0 the delete-menu entry shows only when some file exists. In mode 1 selection
        // mode stays unless no file is left, in which case every control hides and the mode
        // returns to 0 with selections cleared.
        if (mMode == 0) {
            if (hasfile) {
                Log.d(TAG, "MODEL == 0, hasfile == true");
                mDelmenu.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "MODEL == 0, hasfile == false");
                mDelmenu.setVisibility(View.GONE);
            }
        } else if (mMode == 1) {
            if (hasfile) {
                Log.d(TAG, "MODEL == 1, hasfile == true");
            } else {
                Log.d(TAG, "MODEL == 1, hasfile == false");
                mDelmenu.setVisibility(View.GONE);
                mSelectall.setVisibility(View.GONE);
                mDel.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mMode = 0;
                mCheckStates.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The item count is read under the read lock so it cannot change while the string is built. A
     * single item gets its own string resource, and any other count, including 0, uses the
     * formatted one.
     */
    final void setTitle() {
        String title;

        mDataLock.readLock().lock();
        if (mData.length == 1) {
            title = mContext.getString(R.string.there_is_one_file_this_book);
        } else {
            title = mContext.getString(R.string.there_are_x_file_this_book, (mData.length != 0 ? mData.length : 0));
        }
        mDataLock.readLock().unlock();
        // The free-space text is built after the lock is released, since it does not touch mData.
        title += ", " + printAvailableSpace();
        mTitle.setText(title);
    }

    public void adapterNotifyDataSetChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public MediaPlayerView getMediaPlayerView() {
        return mMediaPlayerView;
    }

    /**
     * A new dismiss listener replaces the previous one on every call. Each dismissal marks the
     * window as not showing in MuPDFActivity.
     */
    public PopupWindow getWindow() {
        if (mWindow == null) {
            initWindowView();
        }

        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MuPDFActivity.isTotalMediaWindowShowing = false;
            }
        });

        return mWindow;
    }

    public int getStreamPlayingItemPosition() {
        return mStreamPlayingItemPosition;
    }

    public boolean isTotalMediaReceiversRegistered() {
        return mIsReceiversRegistered;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void playerComplete() {
        getMediaPlayerView().syn();
    }

    /**
     * Only the first call builds mData; later calls just ensure the receivers are registered and
     * refresh the rows, title and menus.
     */
    public void setData(SparseArray<MediaPlaylistParser.MediaItem[]> data) {
        if (mData == null) {
            ArrayList<MediaPlaylistParser.MediaItem> list = new ArrayList<>();
            int entity_position = 0;
            // Pages are visited in SparseArray key order and null page entries are skipped. For
            // example, page 3 with two items and page 7 with one gives positions 0, 1 and 2 with
            // page numbers 3, 3 and 7.
            for (int i = 0; i < data.size(); ++i) {
                MediaPlaylistParser.MediaItem[] items = data.valueAt(i);
                if (items != null) {
                    for (int j = 0; j < items.length; ++j) {
                        MediaPlaylistParser.MediaItem item = items[j];
                        item.setTitle(item.getTitle());
                        // The thumbnail-URL field carries the page label formatted from
                        // R.string.page_X_U; onBindViewHolder renders it as HTML in the
                        // page-number text.
                        item.setThumbnailUrl(mContext.getString(R.string.page_X_U, data.keyAt(i)));
                        item.setPageNumber(data.keyAt(i));
                        list.add(item);
                        mItemEntityPosition.put(item, entity_position++);
                    }
                }
            }

            // The array is built outside the lock and only the assignment is write-locked, so
            // readers see either null or the complete array.
            mDataLock.writeLock().lock();
            mData = list.toArray(new MediaPlaylistParser.MediaItem[list.size()]);
            mDataLock.writeLock().unlock();
        }

        try {
            // Registration failures are only logged, and the flag then stays false.
            if (!mIsReceiversRegistered) {
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlayerCompleteReceiver, mPlayerCompleteIntentFilter);
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mPdfPageDestroyReceiver, mPdfPageDestroyIntentFilter);
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlayerPlayReceiver, mPlayerPlayIntentFilter);
                mIsReceiversRegistered = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mAdapter.notifyDataSetChanged();
        setTitle();
        setDelMenuButtonShow();
    }

    /**
     * Both positions are cleared first, then the first item whose path equals the argument is
     * highlighted. mContext must be a MuPDFActivity here. With no match both stay -1 and no rows
     * are rebound; a null or empty path, or a null mData, changes nothing.
     */
    public void setPositionHightLightByResPath(String path) {
        if (path == null || path.equals("") || mData == null) {
            return;
        }
        mPlayingItemPosition = -1;
        mStreamPlayingItemPosition = -1;
        for (int i = 0; i < mData.length; ++i) {
            if (mData[i].getPath().equals(path)) {
                mPlayingItemPosition = i;
                if (((MuPDFActivity) mContext).getIsStream()) {
                    mStreamPlayingItemPosition = i;
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Assigns the field directly; no rows are rebound.
     */
    public void setStreamPlayingItemPosition(int mStreamPlayingItemPosition) {
        this.mStreamPlayingItemPosition = mStreamPlayingItemPosition;
    }

    public void synSecondaryProgress(int secondaryProgress) {
        if (mMediaPlayerView != null)
            mMediaPlayerView.synSecondaryProgress(secondaryProgress);
    }

    /**
     * Removes the three receivers registered in setData. mIsReceiversRegistered is left unchanged.
     */
    public void unRegisterTotalMediaReceiver() {
        //unregister receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlayerCompleteReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPdfPageDestroyReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlayerPlayReceiver);
    }

    private RecyclerView mListMedia;
    TextView mDelmenu;
    TextView mSelectall;
    TextView mDel;
    TextView mCancel;

    /**
     * Caches the views of one row so binding does not search the layout again.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView pageno;
        CheckBox checkdel;
        ImageView downloadButton;
        ImageView streamButton;
        ProgressBar progress;

        MediaViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.text_media_title);
            pageno = v.findViewById(R.id.text_media_pageno);
            checkdel = v.findViewById(R.id.checkbox_del);
            downloadButton = v.findViewById(R.id.but_media_download);
            streamButton = v.findViewById(R.id.but_media_onlineplay);
            progress = v.findViewById(R.id.download_progress);
        }
    }

    RecyclerView.Adapter<MediaViewHolder> mAdapter = new RecyclerView.Adapter<MediaViewHolder>() {

        @Override
        public int getItemCount() {
            // Reading under the read lock gives 0 rows until setData has assigned mData.
            mDataLock.readLock().lock();
            int len = mData == null ? 0 : mData.length;
            mDataLock.readLock().unlock();
            return len;
        }

        @Override
        public void onBindViewHolder(final MediaViewHolder holder, final int position) {
            Log.d("jytjdddtyjtyjt", "position: " + position);
            // The read lock is held from here until after the row's state is decided; the early
            // return releases it itself.
            mDataLock.readLock().lock();
            if (mData == null || mData.length == 0) {
                mDataLock.readLock().unlock();
                return;
            }

            final MediaPlaylistParser.MediaItem item = mData[position];

            holder.title.setText(item.getTitle());
            holder.pageno.setText(Html.fromHtml(item.getThumbnailUrl()));
            // Positions never stored read as unchecked.
            holder.checkdel.setChecked(mCheckStates.get(position, false));
            if (mMode == 1) {
                holder.checkdel.setVisibility(View.VISIBLE);
            } else {
                holder.checkdel.setVisibility(View.GONE);
            }

            holder.checkdel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox chkbox = (CheckBox) v;
                    try {
                        // The listener keeps the position captured at bind time; rows are rebound
                        // when the data or mode changes.
                        mCheckStates.put(position, chkbox.isChecked());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Held across the download-state check so it is read consistently with the download
            // button's scheduling, which takes the write lock.
            mDownloadingItemLock.readLock().lock();

            // Page numbers are 1-based and onChangePage takes a 0-based index, so page 5 opens
            // index 4.
            final int pageNumber = item.getPageNumber();
            holder.pageno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MuPDFActivity) TotalMediaWindowBuilder.this.mContext).onChangePage(pageNumber - 1);
                }
            });

            // A row is in one of three states. Downloaded shows a check and enables its delete
            // checkbox. A recorded download id shows a stop icon and polls progress. Otherwise a
            // download button is offered.
            if (SharedCore.fileAdapter.isFileExist(item.getPath())) {
                holder.downloadButton.setImageResource(R.drawable.icon_media_check);
                holder.checkdel.setEnabled(true);
                holder.downloadButton.setEnabled(false);
                holder.progress.setVisibility(View.GONE);
                holder.progress.setProgress(0);
            } else if (MuPDFActivity.mDownloadingItemMap.getDownloadId(item) >= 0) {
                holder.downloadButton.setImageResource(R.drawable.icon_media_stop);
                holder.progress.setVisibility(View.VISIBLE);
                holder.checkdel.setEnabled(false);
                holder.downloadButton.setEnabled(false);
                ShowProgress(MuPDFActivity.mDownloadingItemMap.getDownloadId(item), holder.progress);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.checkdel.setEnabled(false);
                holder.downloadButton.setEnabled(true);
                holder.downloadButton.setImageResource(R.drawable.icon_media_download);
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isConnectingToInternet(mContext)) {
                            holder.downloadButton.setEnabled(false);
                            holder.progress.setVisibility(View.VISIBLE);
                            mDownloadingItemLock.writeLock().lock();
                            new AsyncTask<Void, Void, Long>() {
                                @Override
                                protected Long doInBackground(Void... voids) {
                                    // Stays -1 when opening the connection fails, and
                                    // getContentLength also returns -1 when the server gives no
                                    // length.
                                    long length = -1;
                                    try {
                                        URL url = new URL(item.getUrl());
                                        URLConnection ucon = url.openConnection();
                                        length = ucon.getContentLength();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return length;
                                }

                                @Override
                                protected void onPostExecute(Long aLong) {
                                    super.onPostExecute(aLong);
                                    // Free space must exceed the content length. With 4,096,000
                                    // free bytes and a 5,000,000-byte file the dialog shows
                                    // instead. A length of -1 passes against any non-negative free
                                    // space.
                                    if (getFreeStorageSpace() > aLong) {
                                        // The new id goes into both MuPDFActivity collections;
                                        // rebinding then finds it in mDownloadingItemMap and
                                        // starts ShowProgress for the row.
                                        long downloadID = new MediaDownloadUtil(MuPDFActivity.mDownloadManager).download(filePath(), item);
                                        MuPDFActivity.downloadIdList.add(downloadID);
                                        MuPDFActivity.mDownloadingItemMap.put(item, downloadID);
                                        notifyItemChanged(position);
                                    } else {
                                        new AlertDialog.Builder(mContext)
                                                .setTitle("\u5132\u5b58\u7a7a\u9593\u4e0d\u8db3")
                                                .setMessage("\u76ee\u524d\u53ef\u7528\u7684\u5132\u5b58\u7a7a\u9593\u4e0d\u8db3\u4ee5\u4e0b\u8f09\u6a94\u6848")
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }.execute();
                            // execute returns at once, so the write lock covers only scheduling
                            // the task, not the size lookup or the download.
                            mDownloadingItemLock.writeLock().unlock();
                        } else {
                            Toast.makeText(mContext, R.string.no_connecting_to_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // The playing row gets the highlight colour and every other row is reset to white,
            // because recycled views keep their old background. Rows are never clickable
            // themselves; their buttons take the clicks.
            if (position == mPlayingItemPosition) {
                holder.itemView.setBackgroundResource(R.color.media_player_playing_bg);
                holder.itemView.setClickable(false);
            } else {
                holder.itemView.setBackgroundResource(android.R.color.white);
                holder.itemView.setClickable(false);
            }
            mDataLock.readLock().unlock();
            mDownloadingItemLock.readLock().unlock();

            if (position == mPlayingItemPosition) {
                // The pause icon and the coloured title prefix show only while the player is
                // actually playing. A paused or stopped row shows the play icon and stops the
                // player view's progress task.
                if (mMediaPlayerView.getMediaPlayer() != null && mMediaPlayerView.getMediaPlayer().isPlaying()) {
                    holder.streamButton.setImageResource(R.drawable.icon_media_pause);
                    holder.title.setText(Html.fromHtml("<font color='#E3007F'>\u64ad\u653e\u4e2d\uff1a</font>"+item.getTitle()));
                } else {
                    holder.streamButton.setImageResource(R.drawable.icon_media_play_red);
                    mMediaPlayerView.StopMediaProgressTask();
                }
            } else {
                holder.streamButton.setImageResource(R.drawable.icon_media_play_red);
            }

            holder.streamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (position == mPlayingItemPosition) {
                            // Toggle the item that is already loaded in the player.
                            if (mMediaPlayerView.getMediaPlayer() != null && mMediaPlayerView.getMediaPlayer().isPlaying())
                                mMediaPlayerView.pause();
                            else
                                mMediaPlayerView.play();
                        } else if (SharedCore.fileAdapter.isFileExist(item.getPath())) {
                            // Play the downloaded file.
                            File localFile = SharedCore.fileAdapter.getFile(item.getPath()).get();
                            // Sent synchronously, so receivers for this action run before the new
                            // file starts playing.
                            LocalBroadcastManager.getInstance(mContext)
                                    .sendBroadcastSync(new Intent(LOCAL_ACTION_MEDIA_PLAY));
                            ((MuPDFActivity) mContext).setMediaPlayerName(item.getTitle());
                            mMediaPlayerView.play(localFile);
                            ((MuPDFActivity) mContext).setMediaPlayerFile(item.getPath());
                            // Set after playback starts so the rebind below highlights this row.
                            TotalMediaWindowBuilder.this.mPlayingItemPosition = position;

                        } else {
                            if (isConnectingToInternet(mContext)) {
                                // Stream the item from its URL.
                                ((MuPDFActivity) mContext).setMediaPlayerName(item.getTitle());
                                Log.d(TAG, "mediaUrl: " + item.getUrl());
                                mMediaPlayerView.streamPlay(item.getUrl());
                                // For a stream both positions point at the row, and the activity
                                // is told the current item is streamed.
                                TotalMediaWindowBuilder.this.mStreamPlayingItemPosition = position;
                                ((MuPDFActivity) mContext).setMediaPlayerFile(item.getPath());
                                ((MuPDFActivity) mContext).setIsStream(true);
                                TotalMediaWindowBuilder.this.mPlayingItemPosition = position;

                            } else
                                Toast.makeText(mContext, R.string.no_connecting_to_internet, Toast.LENGTH_SHORT).show();

                        }
                        // Only the clicked row is rebound.
                        notifyItemChanged(position);
                    } catch (ExecutionException | InterruptedException e) {
                        // Only the get on the file future throws these; they are logged, the row
                        // is not rebound and playback does not start.
                        e.printStackTrace();
                    }
                }
            });


        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d("jytjdddtyjtyjt", "onCreateViewHolder");
            // Inflating with the parent but not attaching lets RecyclerView add the row while the
            // parent's layout parameters still apply.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_all_media_list_item, parent, false);
            return new MediaViewHolder(itemView);
        }
    };

    /**
     * When the player reports completion, the row positions are cleared and the player view is
     * synced.
     */
    private final BroadcastReceiver mPlayerCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "mPlayerCompleteReceiver");
            resetPlayingView();
            getMediaPlayerView().syn();
        }
    };
    private final IntentFilter mPlayerCompleteIntentFilter = new IntentFilter("com.artifex.mupdfdemo.addons.MediaPlayerView.action.PLAYER_COMPLETE");
    /**
     * Stops this window's player when the PDF activity broadcasts its destroy action.
     */
    private final BroadcastReceiver mPdfPageDestroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "mPdfPageDestroyReceiver");
            TotalMediaWindowBuilder.this.mMediaPlayerView.stop();
        }
    };
    private final IntentFilter mPlayerPlayIntentFilter = new IntentFilter();
    /**
     * Stops this window's player when the action added in the constructor is broadcast, so only
     * one of the windows plays at a time.
     */
    private final BroadcastReceiver mPlayerPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "mPlayerPlayReceiver");
            if (TotalMediaWindowBuilder.this.mMediaPlayerView != null)
                TotalMediaWindowBuilder.this.mMediaPlayerView.stop();
        }
    };

}
