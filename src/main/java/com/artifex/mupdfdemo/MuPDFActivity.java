/*
 * Shows a PDF book one page at a time and attaches the book's per-page media to it. onCreate reads
 * the intent extras, loads the document through a content file descriptor, parses the playlist,
 * wires the buttons and draws page 0. Every later page turn goes through onChangePage, which
 * checks the bounds, redraws through showPage, closes the current-page media popup and sends
 * ACTION_PAGE_CHANGE locally. The two media popups are built lazily and reused, and only one shows
 * at a time. Each time a popup opens it is synced with the player state that the windows keep in
 * this activity through the getters and setters. onDestroy tears everything down in a fixed order
 * and closes the document last.
 */
package com.artifex.mupdfdemo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.addons.BookMarkListDialogFragment;
import com.artifex.mupdfdemo.addons.CurrentMediaWindowBuilder;
import com.artifex.mupdfdemo.addons.DownloadingItemMap;
import com.artifex.mupdfdemo.addons.MediaFileStore;
import com.artifex.mupdfdemo.addons.TotalMediaWindowBuilder;
import com.ashokvarma.bottomnavigation.SharedCore;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tw.rallanex.MediaPlaylistParser;
import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.BookMarkDao;

/**
 * The PDF reader, started by BookOpener with the book's content URI (opened here as a file
 * descriptor), its id, its reading direction and its title. pdfbox-android draws the pages. The
 * screen offers page bookmarks and the media of the current page and of the whole book (the
 * add-ons), keeps the media player's state for those windows, and hands completed media
 * downloads to MediaFileStore.
 */
public class MuPDFActivity extends FragmentActivity implements BookMarkListDialogFragment.OnChangePageListener {
    static final String TAG = MuPDFActivity.class.getName();
    /**
     * Sent locally by onChangePage only when the page really changed, after the new page is
     * already drawn.
     */
    public static final String ACTION_PAGE_CHANGE = "com.artifex.mupdfdemo.MuPDFActivity.action.PAGE_CHANGE";
    /**
     * Sent from onDestroy with sendBroadcastSync, so its receivers have run before any window is
     * unregistered or dismissed.
     */
    public static final String ACTION_DESTROY = "com.artifex.mupdfdemo.MuPDFActivity.action.DESTROY";
    /**
     * The "extra-direction" of a book read from right to left: its next page lies to the left.
     * Any other value, or none, reads from left to right.
     */
    static final String DIRECTION_RIGHT_TO_LEFT = "1";

    /** Ids of the media downloads the DownloadManager runs for the windows; read by workers too. */
    public static final List<Long> downloadIdList = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * Static, so it is shared by every instance of this activity and outlives any single one.
     */
    public static final DownloadingItemMap mDownloadingItemMap = new DownloadingItemMap();
    /**
     * Reassigned in every onCreate and shared by all instances through this static field.
     */
    public static DownloadManager mDownloadManager;
    /**
     * These flags are only ever set to true in this class; the toggle methods read them to choose
     * between dismissing and showing a window.
     */
    public static boolean isCurrentMediaWindowShowing = false;
    public static boolean isTotalMediaWindowShowing = false;

    // The player state, kept here so that a window shown again re-attaches to the running player.
    private MediaPlayer mMediaPlayer;
    /**
     * Starts empty rather than null, so the windows' highlight call gets a string even before any
     * track has been set.
     */
    private String mMediaPlayerFile = "";
    private String mMediaPlayerName;
    private boolean mIsStream;
    private int mSecondaryProgressPosition;
    private boolean mIsSecondaryProgressFull;

    /**
     * The value is -1 when the extra is missing; the title fallback and the bookmark queries then
     * use -1.
     */
    private long mBookId;
    private boolean mRightToLeft;
    private PDDocument mDocument;
    private PDFRenderer mRenderer;
    private int mPageCount;
    /**
     * Stays -1 until onCreate calls showPage(0) directly; after that it always holds the 0-based
     * index of the page on screen.
     */
    private int mPageIndex = -1;
    /** The book's playlist, parsed once: 1-based page number to that page's media. */
    private SparseArray<MediaPlaylistParser.MediaItem[]> mPlaylist;
    private CurrentMediaWindowBuilder mCurrentMediaWindow;
    private TotalMediaWindowBuilder mTotalMediaWindow;
    private boolean mDownloadReceiverRegistered = false;

    private View mRootView;
    private ImageView mPageView;
    private TextView mPageNumberView;
    private ImageView mBookmarkButton;
    private View mPageMediaButton;

    /**
     * Each completed download's id goes to MediaFileStore.Store(); the id is -1 if the intent
     * carries no EXTRA_DOWNLOAD_ID.
     */
    private final BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new MediaFileStore(MuPDFActivity.this, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)).Store();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mupdf);
        // Stored in the static field, so it is refreshed for every instance that gets created.
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Intent intent = getIntent();
        mBookId = intent.getLongExtra("extra-book-id", -1);
        // The extra is compared against the constant so that a missing extra (null) needs no
        // check. For example, "1" gives right-to-left, while "0" or null gives left-to-right.
        mRightToLeft = DIRECTION_RIGHT_TO_LEFT.equals(intent.getStringExtra("extra-direction"));
        String title = intent.getStringExtra("extra-book-title");
        ((TextView) findViewById(R.id.mupdf_title)).setText(title != null ? title : String.valueOf(mBookId));

        // PDFBox-Android needs its resource loader set up with a context before any document is
        // loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        // try-with-resources closes the descriptor once load returns. RuntimeException is caught
        // as well as IOException, so unchecked failures while opening or parsing also end in the
        // toast and finish().
        try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(intent.getData(), "r")) {
            mDocument = PDDocument.load(new FileInputStream(fd.getFileDescriptor()));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open " + intent.getData(), e);
            Toast.makeText(this, R.string.mupdf_open_error, Toast.LENGTH_SHORT).show();
            finish();
            // Returning here leaves mDocument null and mDownloadReceiverRegistered false. That is
            // why onDestroy checks both before touching them.
            return;
        }
        mRenderer = new PDFRenderer(mDocument);
        mPageCount = mDocument.getNumberOfPages();
        // loadPlaylist never returns null, so the later mPlaylist.get and size calls need no null
        // check.
        mPlaylist = loadPlaylist();

        mRootView = findViewById(R.id.mupdf_root);
        mPageView = findViewById(R.id.mupdf_page);
        mPageNumberView = findViewById(R.id.mupdf_page_number);
        mBookmarkButton = findViewById(R.id.mupdf_bookmark);
        mPageMediaButton = findViewById(R.id.mupdf_page_media);
        findViewById(R.id.mupdf_page_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The direction decides which arrow moves forward. On index 3, right-to-left, this
                // left arrow asks for 4; left-to-right it asks for 2. onChangePage ignores
                // requests that go past either end.
                onChangePage(mRightToLeft ? mPageIndex + 1 : mPageIndex - 1);
            }
        });
        findViewById(R.id.mupdf_page_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePage(mRightToLeft ? mPageIndex - 1 : mPageIndex + 1);
            }
        });
        mBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePageBookMark();
            }
        });
        findViewById(R.id.mupdf_bookmark_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookMarkListDialogFragment.newInstance(mBookId).show(getSupportFragmentManager(), "book-mark-list");
            }
        });
        mPageMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrentMediaWindow();
            }
        });
        View bookMediaButton = findViewById(R.id.mupdf_book_media);
        // A book with an empty playlist never shows the whole-book media button.
        bookMediaButton.setVisibility(mPlaylist.size() > 0 ? View.VISIBLE : View.GONE);
        bookMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTotalMediaWindow();
            }
        });

        // The flag is set right after registering, so onDestroy unregisters only a receiver that
        // really was registered. An early finish() returns before this point and leaves the flag
        // false.
        registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mDownloadReceiverRegistered = true;
        // showPage is called directly instead of onChangePage, so the first page is drawn without
        // a page-change broadcast or a window dismiss. It also turns mPageIndex from -1 into 0.
        showPage(0);
    }

    /**
     * The playlist is the book's plist, <id>/pdf/<id>.plist, under "pagesHasMediaFiles". A book
     * without one has no media.
     */
    private SparseArray<MediaPlaylistParser.MediaItem[]> loadPlaylist() {
        SparseArray<MediaPlaylistParser.MediaItem[]> playlist = null;
        // For book id 42 the path is "42/pdf/42.plist", with File.separator between the parts.
        String plistPath = SharedCore.joinPath(new String[]{String.valueOf(mBookId), "pdf", mBookId + ".plist"});
        if (SharedCore.fileAdapter.isFileExist(plistPath)) {
            try {
                // get() waits for the store's future to deliver the file. A failed read is only
                // logged and falls through to the empty playlist.
                playlist = MediaPlaylistParser.parseFile(SharedCore.fileAdapter.getFile(plistPath).get());
            } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, "Cannot read " + plistPath, e);
            }
        }
        // A missing plist, a failed read or a null parse result all give an empty array, which
        // means the book has no media.
        return playlist != null ? playlist : new SparseArray<MediaPlaylistParser.MediaItem[]>();
    }

    private void showPage(int pageIndex) {
        mPageIndex = pageIndex;
        try {
            // The scale fits the page to the screen width. A 612-point-wide page on a 1080-pixel
            // screen gives 1080 / 612 ≈ 1.76.
            float scale = getResources().getDisplayMetrics().widthPixels
                    / mDocument.getPage(pageIndex).getMediaBox().getWidth();
            mPageView.setImageBitmap(mRenderer.renderImage(pageIndex, scale));
        } catch (IOException e) {
            Log.e(TAG, "Cannot draw page " + pageIndex, e);
            // Clears the previous picture, so a page that fails to render does not leave the old
            // page on screen.
            mPageView.setImageDrawable(null);
        }
        // The index is shown 1-based: index 0 of 120 pages reads as page 1 of 120.
        mPageNumberView.setText(getString(R.string.mupdf_page_x_of_y, pageIndex + 1, mPageCount));
        mBookmarkButton.setImageResource(findPageBookMark() != null ? R.drawable.icon_bookmark_on : R.drawable.icon_bookmark_off);
        // Playlist keys are 1-based page numbers, so page index 0 looks up key 1.
        MediaPlaylistParser.MediaItem[] media = mPlaylist.get(pageIndex + 1);
        mPageMediaButton.setVisibility(media != null && media.length > 0 ? View.VISIBLE : View.GONE);
    }

    /** Goes to a 0-based page; the current page's media window closes and its player stops. */
    @Override
    public void onChangePage(int pageIndex) {
        // Out-of-range or unchanged targets return before anything happens. For example, on the
        // last page (index mPageCount - 1) a forward tap asks for mPageCount and is dropped.
        if (pageIndex < 0 || pageIndex >= mPageCount || pageIndex == mPageIndex) {
            return;
        }
        showPage(pageIndex);
        // Only the popup is dismissed; the builder object is kept and reused the next time the
        // window opens.
        if (mCurrentMediaWindow != null) {
            mCurrentMediaWindow.getWindow().dismiss();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PAGE_CHANGE));
    }

    private BookMark findPageBookMark() {
        // Type 0 marks the page bookmarks of this reader, and Index holds the 0-based page index.
        // If several rows match, the first one is used.
        List<BookMark> marks = SharedCore.bookMarkDao.queryBuilder()
                .where(BookMarkDao.Properties.BookId.eq(mBookId))
                .where(BookMarkDao.Properties.Type.eq(0))
                .where(BookMarkDao.Properties.Index.eq(mPageIndex)).list();
        return marks.isEmpty() ? null : marks.get(0);
    }

    /** Adds a bookmark (type 0, no name) on the current page, or removes the one it has. */
    private void togglePageBookMark() {
        BookMark mark = findPageBookMark();
        if (mark != null) {
            SharedCore.bookMarkDao.delete(mark);
            mBookmarkButton.setImageResource(R.drawable.icon_bookmark_off);
        } else {
            mark = new BookMark();
            mark.setBookId(mBookId);
            // The 0-based page index is saved, the same value findPageBookMark compares against.
            mark.setIndex(mPageIndex);
            mark.setType(0);
            SharedCore.bookMarkDao.insert(mark);
            mBookmarkButton.setImageResource(R.drawable.icon_bookmark_on);
        }
    }

    private void toggleCurrentMediaWindow() {
        // Tapping while the window shows closes it instead of opening it again.
        if (isCurrentMediaWindowShowing) {
            mCurrentMediaWindow.getWindow().dismiss();
            return;
        }
        // Same 1-based key as in showPage. A page without media opens nothing.
        MediaPlaylistParser.MediaItem[] media = mPlaylist.get(mPageIndex + 1);
        if (media == null || media.length == 0) {
            return;
        }
        // The two media windows never show together, so the whole-book one is closed first.
        if (isTotalMediaWindowShowing) {
            mTotalMediaWindow.getWindow().dismiss();
        }
        // The builder is created on first use and then reused. setData gives it the current page's
        // media every time it opens.
        if (mCurrentMediaWindow == null) {
            mCurrentMediaWindow = new CurrentMediaWindowBuilder(this);
        }
        mCurrentMediaWindow.setData(media);
        // Hands the window the current player, which is still null if nothing has played, so its
        // controls match the running track.
        mCurrentMediaWindow.getMediaPlayerView().syn(mMediaPlayer);
        // Highlights the entry whose resource path matches the track last stored through
        // setMediaPlayerFile.
        mCurrentMediaWindow.setPositionHightLightByResPath(mMediaPlayerFile);
        // Shown before the flag is set, so the flag turns true only once the popup is on screen.
        showWindow(mCurrentMediaWindow.getWindow());
        isCurrentMediaWindowShowing = true;
    }

    private void toggleTotalMediaWindow() {
        if (isTotalMediaWindowShowing) {
            mTotalMediaWindow.getWindow().dismiss();
            return;
        }
        if (isCurrentMediaWindowShowing) {
            // Mirror of toggleCurrentMediaWindow: the current-page window is closed so that only
            // the whole-book window remains.
            mCurrentMediaWindow.getWindow().dismiss();
        }
        if (mTotalMediaWindow == null) {
            mTotalMediaWindow = new TotalMediaWindowBuilder(this);
        }
        // Gets the whole playlist, all pages, instead of one page's items.
        mTotalMediaWindow.setData(mPlaylist);
        mTotalMediaWindow.getMediaPlayerView().syn(mMediaPlayer);
        mTotalMediaWindow.setPositionHightLightByResPath(mMediaPlayerFile);
        showWindow(mTotalMediaWindow.getWindow());
        isTotalMediaWindowShowing = true;
    }

    private void showWindow(PopupWindow window) {
        // Centred over the root view, with no offset.
        window.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Sent synchronously, so the windows' players stop before their receivers go.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(ACTION_DESTROY));
        if (mCurrentMediaWindow != null) {
            // Each built window unregisters its own receiver before its popup is dismissed.
            mCurrentMediaWindow.unRegisterCurrentMediaReceiver();
            mCurrentMediaWindow.getWindow().dismiss();
        }
        if (mTotalMediaWindow != null) {
            mTotalMediaWindow.unRegisterTotalMediaReceiver();
            mTotalMediaWindow.getWindow().dismiss();
        }
        if (mDownloadReceiverRegistered) {
            unregisterReceiver(mDownloadCompleteReceiver);
        }
        // The document is null when opening failed in onCreate.
        if (mDocument != null) {
            try {
                mDocument.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing the document", e);
            }
        }
        // The super call comes last, after this class has released everything it registered or
        // opened.
        super.onDestroy();
    }

    /** The windows' lists redraw (the player's state changed). */
    public void notifyDataSetChanged() {
        // Forwards to whichever windows have been built, whether or not they are showing now.
        if (mCurrentMediaWindow != null) {
            mCurrentMediaWindow.notifyDataSetChanged();
        }
        if (mTotalMediaWindow != null) {
            mTotalMediaWindow.notifyDataSetChanged();
        }
    }

    /** The player reached the end of its track. */
    public void playerComplete() {
        // Same fan-out as notifyDataSetChanged: every built window is told that the track ended.
        if (mCurrentMediaWindow != null) {
            mCurrentMediaWindow.playerComplete();
        }
        if (mTotalMediaWindow != null) {
            mTotalMediaWindow.playerComplete();
        }
    }

    /** A stream began to play. */
    public void refreshMediawindow() {
        // Only redraws both windows' lists through notifyDataSetChanged.
        notifyDataSetChanged();
    }

    /** The stream's buffering, in percent. */
    public void synSecondaryProgress(int percent) {
        // Forwarded unchanged to both windows, for example 40 for a stream that is 40% buffered.
        if (mCurrentMediaWindow != null) {
            mCurrentMediaWindow.synSecondaryProgress(percent);
        }
        if (mTotalMediaWindow != null) {
            mTotalMediaWindow.synSecondaryProgress(percent);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // The setters only store values. A window picks them up when it is next opened and synced,
        // or when one of the notify methods above reaches it.
        mMediaPlayer = mediaPlayer;
    }

    public void setMediaPlayerFile(String resPath) {
        mMediaPlayerFile = resPath;
    }

    public String getMediaPlayerName() {
        return mMediaPlayerName;
    }

    public void setMediaPlayerName(String name) {
        mMediaPlayerName = name;
    }

    public boolean getIsStream() {
        return mIsStream;
    }

    public void setIsStream(boolean isStream) {
        mIsStream = isStream;
    }

    public int getSecondaryProgressPosition() {
        return mSecondaryProgressPosition;
    }

    public void setSecondaryProgressPosition(int position) {
        mSecondaryProgressPosition = position;
    }

    public boolean isSecondaryProgressFull() {
        return mIsSecondaryProgressFull;
    }

    public void setIsSecondaryProgressFull(boolean full) {
        mIsSecondaryProgressFull = full;
    }
}
