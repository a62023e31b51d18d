/*
 * Builds and runs a popup window that lists the media items of the current PDF page, with download
 * and play controls for each row and an embedded MediaPlayerView. setData installs the item array,
 * rebuilds the static item-to-index map, registers four local broadcast receivers once, and
 * refreshes the adapter and the window title. The adapter binds each row from
 * SharedCore.fileAdapter file existence and MuPDFActivity.mDownloadingItemMap, starts
 * DownloadManager downloads with half-second progress polls, and sends play taps to local playback
 * or streaming. mPlayingItemPosition and mStreamPlayingItemPosition, both -1 when nothing plays,
 * decide which row shows the pause icon, and broadcasts for page changes, activity destruction,
 * playback completion and another window's play stop or reset the player.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import android.support.v7.widget.LinearLayoutManager;

import tw.rallanex.MediaPlaylistParser;

public class CurrentMediaWindowBuilder {

    /**
     * Sent with sendBroadcastSync before a local file starts playing, so every receiver has
     * stopped its player before this one starts.
     */
    public static final String LOCAL_ACTION_MEDIA_PLAY = "com.artifex.mupdfdemo.addons.CurrentMediaWindowBuilder.action.MEDIA_PLAY";

    /**
     * Adapter over mData, created in the constructor before initWindowView attaches it to the
     * list, so it is set before any window exists.
     */
    final RecyclerView.Adapter<MediaViewHolder> mAdapter;
    private static final String TAG = CurrentMediaWindowBuilder.class.getName();
    Context mContext;
    private TextView mTitle;
    MediaPlayerView mMediaPlayerView;
    private PopupWindow mWindow = null;
    MediaPlaylistParser.MediaItem[] mData;
    /**
     * Row index of the item loaded in the player, or -1 for none; each bind compares its position
     * with it to pick the pause or play icon.
     */
    int mPlayingItemPosition = -1;
    /**
     * Set when an item is streamed, or by setPositionHightLightByResPath when the activity reports
     * streaming; -1 otherwise.
     */
    int mStreamPlayingItemPosition = -1;
    /**
     * Static, so each new builder replaces the handler of any earlier one; a message must carry an
     * "update_position" int, and the row refresh runs on the main looper.
     */
    public static Handler mHandler;
    /**
     * Maps each item of the latest setData array to its index; static, so all instances share it
     * and each setData clears and refills it.
     */
    public static HashMap<MediaPlaylistParser.MediaItem, Integer> mItemEntityPosition = new HashMap<>();

    DownloadManager mDownloadManager;
    /**
     * Lets setData register the four receivers only on its first successful pass.
     */
    private boolean mIsReceiversRegistered = false;
    private IntentFilter mPlayerCompleteIntentFilter = new IntentFilter("com.artifex.mupdfdemo.addons.MediaPlayerView.action.PLAYER_COMPLETE");
    private IntentFilter mPdfPageChangeIntentFilter = new IntentFilter("com.artifex.mupdfdemo.MuPDFActivity.action.PAGE_CHANGE");
    private IntentFilter mPdfPageDestroyIntentFilter = new IntentFilter("com.artifex.mupdfdemo.MuPDFActivity.action.DESTROY");
    /**
     * Filled in the constructor with the play action of TotalMediaWindowBuilder, whose receiver
     * stops this player.
     */
    private final IntentFilter mPlayerPlayIntentFilter = new IntentFilter();

    /**
     * Read-held by getItemCount and onBindViewHolder, write-held by setData while it swaps mData,
     * so a bind never sees the array change halfway.
     */
    final ReadWriteLock mDataLock = new ReentrantReadWriteLock();
    /**
     * Read-held during a row bind and write-held on the main thread while a download task is
     * started from a row.
     */
    final ReadWriteLock mDownloadingItemLock = new ReentrantReadWriteLock();
    /** One pool for every progress poll; its idle threads end after a minute. */
    private static final ExecutorService PROGRESS_POLLERS = Executors.newCachedThreadPool();

    /**
     * Play taps cast mContext to MuPDFActivity, so the context passed in must be that activity;
     * the adapter and the popup are built here, before any data arrives.
     */
    public CurrentMediaWindowBuilder(Context context) {

        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mHandler = new Handler(mContext.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int positionInRecyclerList = msg.getData().getInt("update_position");
                mAdapter.notifyItemChanged(positionInRecyclerList);
            }
        };
        // Set here rather than at the declaration because the filter takes its action through
        // addAction.
        mPlayerPlayIntentFilter.addAction("com.artifex.mupdfdemo.addons.TotalMediaWindowBuilder.action.MEDIA_PLAY");

        mAdapter = new RecyclerView.Adapter<MediaViewHolder>() {
            @Override
            public MediaViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
                // Caches the four child views in the holder so binding does no view lookups;
                // setClickable lets the row take touches.
                LayoutInflater inflater = ((LayoutInflater) container.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View itemRootView = inflater.inflate(R.layout.view_media_list_item, container, false);
                itemRootView.setClickable(true);
                MediaViewHolder viewHolder = new MediaViewHolder(itemRootView);
                viewHolder.title = itemRootView.findViewById(R.id.text_media_title);
                viewHolder.downloadButton = itemRootView.findViewById(R.id.but_media_download);
                viewHolder.streamButton = itemRootView.findViewById(R.id.but_media_onlineplay);
                viewHolder.progress = itemRootView.findViewById(R.id.download_progress);
                return viewHolder;
            }

            @Override
            public int getItemCount() {
                // The read lock keeps the count consistent with a concurrent setData; null data
                // counts as zero rows.
                mDataLock.readLock().lock();
                int count = (mData == null) ? 0 : mData.length;
                mDataLock.readLock().unlock();
                return count;
            }

            @Override
            public void onBindViewHolder(final MediaViewHolder holder, final int position) {
                mDataLock.readLock().lock();
                // Only mDataLock is held here, so only it is released on this early return.
                if (mData == null || mData.length == 0) {
                    mDataLock.readLock().unlock();
                    return;
                }
                // position must lie within mData; getItemCount reports the same array's length.
                final MediaPlaylistParser.MediaItem item = mData[position];
                holder.title.setText(item.getTitle());
                mDownloadingItemLock.readLock().lock();
                // A file already on disk takes priority over any download entry: the row shows a
                // disabled check icon and a hidden, reset bar.
                final boolean fileExist = com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.isFileExist(item.getPath());
                if (fileExist) {
                    holder.downloadButton.setImageResource(R.drawable.icon_media_check);
                    holder.downloadButton.setEnabled(false);
                    holder.progress.setVisibility(View.GONE);
                    holder.progress.setProgress(0);
                } else {
                    // A negative id means no download is recorded for this item, which leads to
                    // the download-button branch.
                    long downId = MuPDFActivity.mDownloadingItemMap.getDownloadId(item);
                    if (downId >= 0) {
                        holder.downloadButton.setImageResource(R.drawable.icon_media_stop);
                        holder.downloadButton.setEnabled(false);
                        holder.progress.setVisibility(View.VISIBLE);
                        // The stop icon stays disabled; the bar is filled by the poll that
                        // ShowProgress starts for this id.
                        ShowProgress(MuPDFActivity.mDownloadingItemMap.getDownloadId(item), holder.progress);
                    } else {
                        holder.progress.setVisibility(View.GONE);
                        holder.downloadButton.setEnabled(true);
                        holder.downloadButton.setImageResource(R.drawable.icon_media_download);
                        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without an active connected network only a toast appears and the
                                // row keeps its state.
                                if(isConnectingToInternet(mContext)) {
                                    // The button is disabled before the size check so a second tap
                                    // cannot start a second check and download.
                                    holder.downloadButton.setEnabled(false);
                                    holder.progress.setVisibility(View.VISIBLE);
                                    mDownloadingItemLock.writeLock().lock();

                                    new AsyncTask<Void, Void, Long>() {
                                        @Override
                                        protected Long doInBackground(Void... params) {
                                            // Stays -1 when opening the connection fails or the
                                            // server gives no length, since getContentLength
                                            // reports -1 for an unknown length.
                                            long fileLength = -1;
                                            try {
                                                URL url = new URL(item.getUrl());
                                                URLConnection urlConnection = url.openConnection();
                                                fileLength = urlConnection.getContentLength();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            return fileLength;
                                        }

                                        @Override
                                        protected void onPostExecute(Long result) {
                                            super.onPostExecute(result);
                                            long freeSpace = getFreeStorageSpace();
                                            // For example 50,000,000 free bytes against a
                                            // 20,000,000-byte file starts the download; an unknown
                                            // length of -1 passes whenever any free space is
                                            // reported.
                                            if(freeSpace > result) {
                                                MediaDownloadUtil mediaDownloadUtil = new MediaDownloadUtil(MuPDFActivity.mDownloadManager);
                                                // The download id goes into both MuPDFActivity
                                                // collections, so the rebind below finds it and
                                                // switches the row to the stop icon and progress
                                                // bar.
                                                long downloadId = mediaDownloadUtil.download(filePath(), item);
                                                MuPDFActivity.downloadIdList.add(downloadId);
                                                MuPDFActivity.mDownloadingItemMap.put(item, downloadId);
                                                // Uses the position captured when this row was
                                                // bound.
                                                notifyItemChanged(position);
                                            }else{
                                                new AlertDialog.Builder(mContext)
                                                        .setTitle("儲存空間不足")
                                                        .setMessage("目前可用的儲存空間不足以下載檔案")
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).show();
                                                // No download started: the rebind offers the
                                                // download button again.
                                                notifyItemChanged(position);
                                            }
                                        }
                                    }.execute();

                                    mDownloadingItemLock.writeLock().unlock();
                                } else{
                                    Toast.makeText(mContext, R.string.no_connecting_to_internet, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                mDataLock.readLock().unlock();
                mDownloadingItemLock.readLock().unlock();

                holder.streamButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved before any change so the row that was playing can be redrawn once
                        // another row takes over.
                        final int previousPosition = mPlayingItemPosition;
                        try {
                            // Tapping the row already loaded toggles between pause and play
                            // without reloading the media.
                            if (position == mPlayingItemPosition) {
                                if (mMediaPlayerView.getMediaPlayer() != null && mMediaPlayerView.getMediaPlayer().isPlaying()) {
                                    mMediaPlayerView.pause();
                                } else {
                                    mMediaPlayerView.play();
                                }
                            } else if (fileExist) {
                                // get() waits for the file lookup; its ExecutionException and
                                // InterruptedException are caught at the end of this handler.
                                File mediaFile = com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.getFile(item.getPath()).get();

                                // Synchronous delivery means every receiver has run before
                                // playback starts on the next lines.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(
                                        new Intent(LOCAL_ACTION_MEDIA_PLAY));

                                ((MuPDFActivity) mContext).setMediaPlayerName(item.getTitle());
                                mMediaPlayerView.play(mediaFile);
                                ((MuPDFActivity) mContext).setMediaPlayerFile(item.getPath());
                                // Set after play(mediaFile) so the new row is marked only once
                                // playback was requested.
                                mPlayingItemPosition = position;
                            } else {
                                // Streaming needs a connection; without one only a toast appears
                                // and neither position changes.
                                if(isConnectingToInternet(mContext)) {
                                    ((MuPDFActivity) mContext).setMediaPlayerName(item.getTitle());
                                    mMediaPlayerView.streamPlay(item.getUrl());
                                    mStreamPlayingItemPosition = position;
                                    ((MuPDFActivity) mContext).setMediaPlayerFile(item.getPath());
                                    ((MuPDFActivity) mContext).setIsStream(true);
                                    mPlayingItemPosition = position;
                                }else{
                                    Toast.makeText(mContext, R.string.no_connecting_to_internet, Toast.LENGTH_SHORT).show();
                                }
                            }
                            notifyItemChanged(position);
                            // For example, with row 2 playing and row 5 tapped, rows 5 and 2 are
                            // both rebound, so 2 drops its pause icon.
                            if (previousPosition >= 0 && previousPosition != position) {
                                notifyItemChanged(previousPosition);
                            }

                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Only the playing row whose player reports isPlaying gets the pause icon and the
                // highlighted title prefix; a loaded but paused row also stops the player's
                // progress task.
                if (position == mPlayingItemPosition) {
                    if (mMediaPlayerView.getMediaPlayer() != null && mMediaPlayerView.getMediaPlayer().isPlaying()) {
                        holder.streamButton.setImageResource(R.drawable.icon_media_pause);
                        holder.title.setText(Html.fromHtml("<font color='#E3007F'>播放中：</font>" + item.getTitle()));
                    } else {
                        holder.streamButton.setImageResource(R.drawable.icon_media_play_red);
                        mMediaPlayerView.StopMediaProgressTask();
                    }
                } else {
                    holder.streamButton.setImageResource(R.drawable.icon_media_play_red);
                }
            }
        };
        initWindowView();
    }


    /**
     * Polls DownloadManager for one download id on the shared poller pool and publishes the
     * percentage until it reaches 100, the download ends or is removed, or the bar is bound to
     * another poll. Queries are half a second apart, so the progress updates leave the main thread
     * free.
     */
    final void ShowProgress(final long downloadId , final ProgressBar progress){
        // Recycled rows reuse the same bar, so a poll left in its tag is cancelled first;
        // cancel(false) lets the loop end at its next isCancelled check instead of interrupting
        // it.
        if (progress.getTag() instanceof AsyncTask) {
            ((AsyncTask<?, ?, ?>) progress.getTag()).cancel(false);
        }
        // The new task is kept in the bar's tag so the next call for this bar can find and cancel
        // it.
        progress.setTag(new AsyncTask<Void,Integer,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                int progressPercent = 0;
                while(progressPercent < 100 && !isCancelled()){
                    Cursor cursor = mDownloadManager.query(query);
                    // The enqueued row is gone, so the download was removed: stop polling.
                    if(cursor.isClosed() || cursor.getCount() <= 0) {
                        cursor.close();
                        break;
                    }

                    cursor.moveToFirst();
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // The multiply comes before the divide so integer division keeps the
                    // percentage. For example, 3,000,000 * 100 / 12,000,000 = 25, while dividing
                    // first would give 0. An unknown total (-1) leaves the percentage as it is.
                    if (bytes_total > 0) progressPercent =(int)(bytes_downloaded * 100 / bytes_total);
                    publishProgress(progressPercent);
                    cursor.close();
                    // A failed or finished download ends the loop after its last percentage was
                    // published.
                    if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL) break;
                    // An interrupt during the wait ends polling as well.
                    try { Thread.sleep(500); } catch (InterruptedException e) { break; }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Runs on the main thread, so the bar can be updated directly here.
                progress.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(PROGRESS_POLLERS));
    }

    /**
     * Below Lollipop this returns the directory-type name DIRECTORY_DOWNLOADS rather than an
     * absolute path; from Lollipop on it returns the absolute path of SharedCore.downloadDir.
     */
    final String filePath(){
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                ? Environment.DIRECTORY_DOWNLOADS
                : com.ashokvarma.bottomnavigation.SharedCore.downloadDir.getAbsolutePath();
    }

    /**
     * Free bytes on the filesystem holding storageDir. On the fallback branch, 1000 free blocks of
     * 4096 bytes give 4,096,000 bytes.
     */
    final long getFreeStorageSpace(){
        StatFs statFs = new StatFs(com.ashokvarma.bottomnavigation.SharedCore.storageDir.getAbsolutePath());
        long freeSpace ;

        // getAvailableBytes exists from API 18 (JELLY_BEAN_MR2); older versions multiply available
        // blocks by block size.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ){
            freeSpace = statFs.getAvailableBytes();
        }else{
            long blockCount = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            // Both values are already longs, so the product does not overflow int: 1,000,000
            // blocks of 4096 bytes give 4,096,000,000.
            freeSpace = blockCount * blockSize;
        }

        return freeSpace;
    }

    /**
     * Inflates the window layout and wires the list to mAdapter with a vertical
     * LinearLayoutManager; the popup wraps its content.
     */
    private void initWindowView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.layout_current_media_window, null);

        RecyclerView listView = layout.findViewById(R.id.media_list);
        mTitle = layout.findViewById(R.id.text_title_bar);
        mMediaPlayerView = layout.findViewById(R.id.media_player);
        // Only logged. Later code calls mMediaPlayerView without a null check.
        if (mMediaPlayerView == null) {
            Log.e(TAG, "Can't find MediaPlayerView");
        }
        listView.setAdapter(mAdapter);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        mWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setTouchable(true);
        // Setting focusable to false after the constructor overrides the true passed there, and
        // with outside touch off the popup stays until dismissed in code.
        mWindow.setFocusable(false);
        mWindow.setOutsideTouchable(false);
    }

    /**
     * True only when a ConnectivityManager exists and its active network reports connected; no
     * active network gives false.
     */
    final boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null)
                if (info.isConnected())
                    return true;
        }
        return false;
    }

    /**
     * Clears both positions together; it does not refresh the list itself, so the caller redraws
     * rows.
     */
    final void resetPlayingView() {
        if (mPlayingItemPosition >= 0 || mStreamPlayingItemPosition >= 0) {
            this.mPlayingItemPosition = -1;
            this.mStreamPlayingItemPosition = -1;
        }
    }

    public void adapterNotifyDataSetChanged() {
        // mAdapter is assigned in the constructor, so the null check only matters if this runs
        // before that.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public MediaPlayerView getMediaPlayerView() {
        return mMediaPlayerView;
    }

    /**
     * Builds the window on first use; the dismiss listener is set again on each call and clears
     * MuPDFActivity.isCurrentMediaWindowShowing.
     */
    public PopupWindow getWindow() {
        if (mWindow == null) {
            initWindowView();
        }
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MuPDFActivity.isCurrentMediaWindowShowing = false;
            }
        });
        return mWindow;
    }


    public int getStreamPlayingItemPosition() {
        return mStreamPlayingItemPosition;
    }

    public boolean isCurrentMediaReceiversRegistered() {
        return mIsReceiversRegistered;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the player view to synchronise its state after playback ends.
     */
    public void playerComplete() {
        getMediaPlayerView().syn();
    }

    /**
     * mData must not be null: its length is read for the map and the title.
     */
    public void setData(MediaPlaylistParser.MediaItem[] mData) {
        mDataLock.writeLock().lock();
        this.mData = mData;
        mDataLock.writeLock().unlock();

        //將mItem存入HashMap以利後續查找
        mItemEntityPosition.clear();
        // An item equal to an earlier one overwrites its entry, so the map keeps the later index.
        for (int i = 0; i < mData.length; i++) {
            MediaPlaylistParser.MediaItem item = mData[i];
            mItemEntityPosition.put(item, i);
        }

        try {
            // A failure while registering is logged and leaves the flag false, so the next setData
            // tries again.
            if (!mIsReceiversRegistered) {
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlayerCompleteReceiver, mPlayerCompleteIntentFilter);
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mPdfPageDestroyReceiver, mPdfPageDestroyIntentFilter);
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mPdfPageChangeReceiver, mPdfPageChangeIntentFilter);
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlayerPlayReceiver, mPlayerPlayIntentFilter);
                mIsReceiversRegistered = true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Refreshed after the swap so rows rebind against the new array.
        mAdapter.notifyDataSetChanged();
        String WindowTitle = "";
        // Exactly one item takes the singular string; any other count, zero included, fills the
        // plural string with the count.
        if (this.mData.length == 1) {
            WindowTitle = mContext.getString(R.string.there_is_one_file_this_page);
        } else {
            WindowTitle = mContext.getString(R.string.there_are_x_files_this_page,this.mData.length);
        }
        mTitle.setText(WindowTitle);
    }

    /**
     * Null or empty paths, or missing data, leave both positions untouched; otherwise both are
     * cleared and the first item whose path matches becomes the playing row.
     */
    public void setPositionHightLightByResPath(String resPath) {
        if (resPath != null && !resPath.equals("") && mData != null) {
            mPlayingItemPosition = -1;
            mStreamPlayingItemPosition = -1;
            for (int i = 0; i < mData.length; i++) {
                if (mData[i].getPath().equals(resPath)) {
                    mPlayingItemPosition = i;
                    // The stream position follows the activity's stream flag, so a local file
                    // highlights only mPlayingItemPosition.
                    if (((MuPDFActivity) mContext).getIsStream()) {
                        mStreamPlayingItemPosition = i;
                    }
                    // Only a match refreshes the list; with no match the positions are cleared
                    // without a redraw.
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void setStreamPlayingItemPosition(int position) {
        mStreamPlayingItemPosition = position;
    }

    public void synSecondaryProgress(int percent) {
        // Forwarded only when the player view was found at inflation.
        if (mMediaPlayerView != null) {
            mMediaPlayerView.synSecondaryProgress(percent);
        }
    }

    /**
     * Removes the four receivers that setData registers.
     */
    public void unRegisterCurrentMediaReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlayerCompleteReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPdfPageDestroyReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlayerPlayReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPdfPageChangeReceiver);
    }


    /**
     * Leaving the page stops the player.
     */
    private final BroadcastReceiver mPdfPageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mMediaPlayerView.stop();
        }
    };

    /**
     * The activity's destroy broadcast stops the player as well.
     */
    private final BroadcastReceiver mPdfPageDestroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mMediaPlayerView.stop();
        }
    };

    /**
     * Playback end clears the playing rows and then syncs the player view.
     */
    private final BroadcastReceiver mPlayerCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            resetPlayingView();
            getMediaPlayerView().syn();
        }
    };

    /**
     * A play from TotalMediaWindowBuilder stops this player, so the two windows never play at
     * once.
     */
    private final BroadcastReceiver mPlayerPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMediaPlayerView != null) {
                mMediaPlayerView.stop();
            }
        }
    };

    /**
     * Holds the row's child views; onCreateViewHolder fills the fields after construction.
     */
    static final class MediaViewHolder extends RecyclerView.ViewHolder {

        private View containerView;

        ImageView downloadButton, streamButton;

        public TextView title;

        ProgressBar progress;

        MediaViewHolder(View containerView) {
            super(containerView);

            this.containerView = containerView;

        }
    }

}
