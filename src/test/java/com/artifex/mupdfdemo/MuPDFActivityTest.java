/*
 * Drives the PDF reader activity under Robolectric against the local test server. setUp puts the
 * book's PDF and plist into the app's file store, clears any downloaded tracks, and fixes the free
 * space and the track length. Each test then opens the activity through open(), clicks its views,
 * and reads back page numbers, bookmark rows, media windows and stored files. Downloads go through
 * the shadowed DownloadManager, and the helpers completeDownload and fail play out its host side
 * by hand. Most helpers idle the main looper before reading views, because clicks post their work
 * there.
 */
package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.addons.DownloadingItemMap;
import com.ashokvarma.bottomnavigation.SharedCore;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.rallanex.MediaPlaylistParser;
import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.BookMarkDao;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.util.BookOpener;

/** The PDF reader, opened as BookOpener opens a downloaded PDF book (10000003, page media on pages 1 and 3). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MuPDFActivityTest.LegacyStorageRequest.class)
public class MuPDFActivityTest {
    /**
     * Id of the book under test: the folder name in the store, the bookmark book id once parsed as
     * a long, and the first segment of every stored path used here.
     */
    private static final String BOOK = "10000003";
    /**
     * Fixture folder holding the package files copied into the store; the path is relative, so it
     * is resolved against the working directory.
     */
    private static final File BOOK_DATA = new File("stubs/server/data/books/" + BOOK);
    private Application app;
    /**
     * Set by open() and destroyed in tearDown; it stays null in tests that never open the
     * activity.
     */
    private ActivityController<MuPDFActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        SharedCore.init(app);
        // The book as the download path stores it: each file of the package under <pid>/...
        for (String path : new String[]{"pdf/" + BOOK + ".pdf", "pdf/" + BOOK + ".plist"}) {
            // Each file lands under the book's folder, e.g. 10000003/pdf/10000003.plist.
            store(new File(BOOK_DATA, path), BOOK + "/" + path);
        }
        // No page media downloaded yet (the store outlives each test).
        for (String track : new String[]{"track01.wav", "track02.wav", "track03.wav"}) {
            // get() blocks until each delete finishes, so a test never sees a track stored by an
            // earlier one.
            SharedCore.fileAdapter.deleteFile(BOOK + "/media/" + track).get();
        }
        // The host's part: free space, and the length of each track (3 s) to the player.
        ShadowStatFs.registerStats(SharedCore.storageDir, 100000, 100000, 100000);
        // Every data source reports 3000 ms; the -1 preparation delay keeps an asynchronous
        // prepare from finishing on its own, which is why the streaming step fires the prepared
        // listener itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, -1));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Only a test that called open() has an activity to destroy.
            controller.destroy();
        }
        TestServer.stop();
    }

    @Test
    public void opensTheBookAtItsFirstPageAndTurnsPages() throws Exception {
        MuPDFActivity activity = open(null);
        int pages;
        // The page count is read from the PDF itself with PDFBox, so the label check assumes no
        // count; the hard-coded 4 below must agree with it.
        try (PDDocument file = PDDocument.load(new File(BOOK_DATA, "pdf/" + BOOK + ".pdf"))) {
            pages = file.getNumberOfPages();
        }
        assertEquals("理財入門圖解", text(activity, R.id.mupdf_title));
        assertEquals("1 / " + pages, text(activity, R.id.mupdf_page_number));
        assertNotNull(((ImageView) activity.findViewById(R.id.mupdf_page)).getDrawable());

        // From page 1 one right turn gives page 2; the two left turns go to page 1 and then stay
        // there, so turning back never passes the first page.
        activity.findViewById(R.id.mupdf_page_right).performClick();
        assertEquals("2 / 4", text(activity, R.id.mupdf_page_number));
        activity.findViewById(R.id.mupdf_page_left).performClick();
        activity.findViewById(R.id.mupdf_page_left).performClick();
        assertEquals("1 / 4", text(activity, R.id.mupdf_page_number));
    }

    @Test
    public void aRightToLeftBookTurnsForwardToTheLeft() throws Exception {
        // The extra "1" replaces the plist's direction, and in that direction the left button
        // moves forward: page 1 to 2, then right goes back to 1.
        MuPDFActivity activity = open("1");
        activity.findViewById(R.id.mupdf_page_left).performClick();
        assertEquals("2 / 4", text(activity, R.id.mupdf_page_number));
        activity.findViewById(R.id.mupdf_page_right).performClick();
        assertEquals("1 / 4", text(activity, R.id.mupdf_page_number));
    }

    @Test
    public void bookmarksTwoPagesListsThemInPageOrderJumpsRenamesAndDeletes() throws Exception {
        MuPDFActivity activity = open(null);
        // Two right turns from page 1 reach page 3, which is marked first; two left turns return
        // to page 1, marked second, yet the list shows page 1 first.
        turn(activity, R.id.mupdf_page_right, 2);
        activity.findViewById(R.id.mupdf_bookmark).performClick();
        turn(activity, R.id.mupdf_page_left, 2);
        activity.findViewById(R.id.mupdf_bookmark).performClick();

        ListView list = openBookMarkList(activity);
        // Default names count pages from 1 while a bookmark's index counts from 0, so index 0
        // shows as 第 1 頁.
        assertEquals(Arrays.asList("第 1 頁", "第 3 頁"), rows(list));
        // Position 1 is the page 3 mark, and clicking it jumps the reader there.
        list.performItemClick(null, 1, 1);
        assertEquals("3 / 4", text(activity, R.id.mupdf_page_number));

        list = openBookMarkList(activity);
        // Row 0 with action 0 opens the rename dialog for the page 1 mark; that dialog's view is
        // the name field.
        editBookMark(list, 0, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("開始");
        confirm(rename);
        assertEquals(Arrays.asList("開始", "第 3 頁"), rows(list));

        // Row 1 with action 1 deletes the page 3 mark, leaving only the renamed one, at index 0,
        // in the store.
        editBookMark(list, 1, 1);
        assertEquals(Arrays.asList("開始"), rows(list));
        List<BookMark> left = pdfBookMarks();
        assertEquals(1, left.size());
        assertEquals(0, left.get(0).getIndex());
    }

    @Test
    public void deletingOneOfTwoSameNamedBookmarksKeepsTheOtherInStep() throws Exception {
        // Two type 0 marks with one name, on indices 0 and 2 (pages 1 and 3), inserted before the
        // activity opens.
        for (int page : new int[]{0, 2}) {
            BookMark mark = new BookMark();
            mark.setBookId(Long.parseLong(BOOK));
            mark.setIndex(page);
            mark.setType(0);
            mark.setUserDefinedName("重點");
            SharedCore.bookMarkDao.insert(mark);
        }
        MuPDFActivity activity = open(null);
        ListView list = openBookMarkList(activity);
        // Row 0 must go by its row, not by its name: the row left behind has to lead to page 3,
        // which the click below checks.
        editBookMark(list, 0, 1);
        assertEquals(Arrays.asList("重點"), rows(list));
        list.performItemClick(null, 0, 0);
        assertEquals("3 / 4", text(activity, R.id.mupdf_page_number));
    }

    @Test
    public void pageMediaWindowDownloadsOnePlaysItAndStreamsAnother() throws Exception {
        MuPDFActivity activity = open(null);
        // The page media button lists the tracks of the current page, page 1 here, which has two.
        activity.findViewById(R.id.mupdf_page_media).performClick();
        View window = latestWindow();
        assertEquals("本頁共有 2 個檔案", text(window, R.id.text_title_bar));
        RecyclerView list = window.findViewById(R.id.media_list);
        assertEquals("第一課 儲蓄", text(row(list, 0), R.id.text_media_title));

        row(list, 0).findViewById(R.id.but_media_download).performClick();
        // Idles until the app has queued the download and recorded its id.
        TestServer.idleUntil(() -> !MuPDFActivity.downloadIdList.isEmpty());
        // Only one id exists at this point, so index 0 is this track's download.
        completeDownload(MuPDFActivity.downloadIdList.get(0));
        String stored = BOOK + "/media/track01.wav";
        // Waits for both: the file is in the store and the id has been dropped. Only then does the
        // row's download button turn disabled.
        TestServer.idleUntil(() -> SharedCore.fileAdapter.isFileExist(stored) && MuPDFActivity.downloadIdList.isEmpty());
        assertFalse(row(list, 0).findViewById(R.id.but_media_download).isEnabled());

        // The track is now local, so it plays from the store with no prepare step from the test.
        row(list, 0).findViewById(R.id.but_media_onlineplay).performClick();
        View player = window.findViewById(R.id.media_player);
        assertEquals("第一課 儲蓄", text(player, R.id.text_media_name));
        assertTrue(activity.getMediaPlayer().isPlaying());
        // After 1500 ms of playback the seek bar has passed 1000, and the label shows whole
        // seconds: 1.5 s as 01 against the 3 s length as 03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(((SeekBar) player.findViewById(R.id.seek_bar_media_progress)).getProgress() >= 1000);
        assertEquals("00 : 01 / 00 : 03", text(player, R.id.text_media_progress));

        // Track 2 is not stored, so the player gets its URL on the test server and waits for
        // prepare.
        row(list, 1).findViewById(R.id.but_media_onlineplay).performClick();
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8765/media/10000003/track02.wav"), shadowOf(activity.getMediaPlayer()).getDataSource());
        // With the -1 delay from setUp, prepare completes only when the test fires it here.
        shadowOf(activity.getMediaPlayer()).invokePreparedListener();
        assertTrue(activity.getMediaPlayer().isPlaying());
        assertTrue(activity.getIsStream());
        assertEquals("第二課 預算", text(player, R.id.text_media_name));
        assertTrue(text(row(list, 1), R.id.text_media_title).startsWith("播放中："));
        // 3000 ms more runs past the 3 s length, so playback has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(activity.getMediaPlayer().isPlaying());
    }

    @Test
    public void bookMediaWindowListsByPageJumpsDownloadsTheRestAndDeletesChosen() throws Exception {
        // Track 1 is stored before opening, so only two of the three tracks still need
        // downloading.
        store(new File("stubs/server/data/media/" + BOOK + "/track01.wav"), BOOK + "/media/track01.wav");
        MuPDFActivity activity = open(null);
        activity.findViewById(R.id.mupdf_book_media).performClick();
        View window = latestWindow();
        // The book window counts every track of the book: three, over pages 1 and 3.
        assertTrue(text(window, R.id.text_title_bar).startsWith("本書共有 3 個檔案"));
        RecyclerView list = window.findViewById(R.id.media_list);
        // Rows are in page order, so row 2 is the one track on page 3, and its page label jumps
        // there.
        assertEquals("第 3 頁", text(row(list, 2), R.id.text_media_pageno));
        row(list, 2).findViewById(R.id.text_media_pageno).performClick();
        assertEquals("3 / 4", text(activity, R.id.mupdf_page_number));

        window.findViewById(R.id.all_download_fab).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation counts only missing tracks: three minus the stored one gives 2.
        assertTrue(shadowOf(confirm).getMessage().toString().contains(" 2 "));
        confirm(confirm);
        TestServer.idleUntil(() -> "下載完成".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        for (String name : new String[]{"track01.wav", "track02.wav", "track03.wav"}) {
            assertTrue(name, SharedCore.fileAdapter.isFileExist(BOOK + "/media/" + name));
        }

        // The book window opens again and is read through the window and list found earlier.
        // Delete mode is entered, row 1 (track02) is ticked, and the delete is confirmed.
        activity.findViewById(R.id.mupdf_book_media).performClick();
        window.findViewById(R.id.text_delmenu).performClick();
        row(list, 1).findViewById(R.id.checkbox_del).performClick();
        window.findViewById(R.id.text_del).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // Only the ticked track is removed; tracks 1 and 3 stay.
        assertTrue(SharedCore.fileAdapter.isFileExist(BOOK + "/media/track01.wav"));
        assertFalse(SharedCore.fileAdapter.isFileExist(BOOK + "/media/track02.wav"));
        assertTrue(SharedCore.fileAdapter.isFileExist(BOOK + "/media/track03.wav"));
    }

    @Test
    public void playlistSlotsThatAreNotFilledAreDropped() throws Exception {
        // A hand-written playlist: page 2 declares 2 entries but its second is a string, and page
        // 4 declares 3 but has no pagePlayList at all.
        File plist = new File(app.getCacheDir(), "broken.plist");
        FileUtils.writeStringToFile(plist, "<plist version=\"1.0\"><dict><key>pagesHasMediaFiles</key><dict>"
                + "<key>2</key><dict><key>count</key><integer>2</integer><key>pagePlayList</key><array>"
                + "<dict><key>fileTitle</key><string>a</string><key>fileUrl</key><string>http://h/m/7/a.mp3</string>"
                + "<key>fileFormat</key><string>mp3</string></dict><string>not a dict</string></array></dict>"
                + "<key>4</key><dict><key>count</key><integer>3</integer></dict></dict></dict></plist>", StandardCharsets.UTF_8);
        SparseArray<MediaPlaylistParser.MediaItem[]> pages = MediaPlaylistParser.parseFile(plist);
        assertEquals(1, pages.get(2).length);
        // The stored path joins the URL's last two segments with media between them: segments 7
        // and a.mp3 give 7/media/a.mp3.
        assertEquals("7/media/a.mp3", pages.get(2)[0].getPath());
        // A declared count with no entries yields an empty array, not a missing page.
        assertEquals(0, pages.get(4).length);
    }

    @Test
    public void aMediaDownloadThatFailsEndsItsProgressPollingInBothWindows() throws Exception {
        MuPDFActivity activity = open(null);
        activity.findViewById(R.id.mupdf_page_media).performClick();
        RecyclerView list = latestWindow().findViewById(R.id.media_list);
        row(list, 0).findViewById(R.id.but_media_download).performClick();
        // Waits for exactly one queued id, the page window's download.
        TestServer.idleUntil(() -> MuPDFActivity.downloadIdList.size() == 1);
        // Called only for its idle and layout, so the row is bound with its download running
        // before the failure is reported.
        row(list, 0);
        fail(MuPDFActivity.downloadIdList.get(0));
        // The window's background poll must see the failed status and end; polling() looks for it
        // in live thread stacks.
        TestServer.idleUntil(() -> !polling());

        activity.findViewById(R.id.mupdf_book_media).performClick();
        list = latestWindow().findViewById(R.id.media_list);
        // Row 2 of the book window is the page 3 track, not the page window's first track.
        row(list, 2).findViewById(R.id.but_media_download).performClick();
        // The failed id is still listed, so this download is the second entry, at index 1.
        TestServer.idleUntil(() -> MuPDFActivity.downloadIdList.size() == 2);
        row(list, 2);
        fail(MuPDFActivity.downloadIdList.get(1));
        TestServer.idleUntil(() -> !polling());
    }

    @Test
    public void aTrackThePlayerCannotOpenIsNotPlayed() throws Exception {
        String track = BOOK + "/media/track01.wav";
        store(new File("stubs/server/data/media/" + BOOK + "/track01.wav"), track);
        // The shadow player throws this IOException when the stored file's URI is set as its data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(SharedCore.fileAdapter.getFile(track).get())),
                new IOException("unsupported format"));
        MuPDFActivity activity = open(null);
        activity.findViewById(R.id.mupdf_page_media).performClick();
        RecyclerView list = latestWindow().findViewById(R.id.media_list);
        row(list, 0).findViewById(R.id.but_media_onlineplay).performClick();
        row(list, 0);
        // After the failed open the activity keeps no player.
        assertNull(activity.getMediaPlayer());
    }

    @Test
    public void downloadingAllWithoutSpaceLeavesRotationFree() throws Exception {
        MuPDFActivity activity = open(null);
        activity.findViewById(R.id.mupdf_book_media).performClick();
        // Free space is lowered only after the fab click, so the confirm dialog still opens and
        // the shortage is met once the download is confirmed.
        latestWindow().findViewById(R.id.all_download_fab).performClick();
        ShadowStatFs.registerStats(SharedCore.storageDir, 1, 1, 1); // 4 KB, less than the tracks
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        TestServer.idleUntil(() -> "儲存空間不足".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // After that failure the requested orientation is back to SCREEN_ORIENTATION_SENSOR, so
        // the screen may rotate again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void anItemDownloadedAgainIsTrackedByItsNewIdOnly() {
        DownloadingItemMap map = new DownloadingItemMap();
        MediaPlaylistParser.MediaItem item = MediaPlaylistParser.MediaItem.obtain();
        // The same item is queued twice, first as id 1, then as id 2.
        map.put(item, 1L);
        map.put(item, 2L);
        // Removing the stale id 1 must not drop the item, which stays tracked under 2 in both
        // directions.
        map.remove(1L);
        assertEquals(Long.valueOf(2L), map.getDownloadId(item));
        assertEquals(item, map.getItemEntity(2L));
    }

    @Test
    public void anIdThatIsPartOfAStoredBooksIdOpensNoBook() {
        // The first 7 characters, 1000000, are a prefix of the stored book's id, and they must not
        // match it.
        assertNull(BookOpener.getInstance().buildBookIntent(app, BOOK.substring(0, 7)));
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Opens the book with the intent BookOpener builds for it; direction overrides its plist's. */
    private MuPDFActivity open(String direction) {
        // The same intent the app builds for a downloaded book, so the activity reads the files
        // setUp stored.
        Intent intent = BookOpener.getInstance().buildBookIntent(app, BOOK);
        if (direction != null) {
            intent.putExtra("extra-direction", direction);
        }
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept so tearDown can destroy it.
        controller = Robolectric.buildActivity(MuPDFActivity.class, intent).setup();
        return controller.get();
    }

    private void store(File source, String resPath) throws Exception {
        // An incoming copy, as the download path leaves one for the store.
        File copy = new File(new File(app.getCacheDir(), "in"), source.getName());
        // storeFile receives only the copy, so the fixture under stubs stays as it is for the next
        // test; get() waits, and the result must be true.
        FileUtils.copyFile(source, copy);
        assertTrue(SharedCore.fileAdapter.storeFile(copy, resPath, true).get());
    }

    private static List<BookMark> pdfBookMarks() {
        // Type 0 is the kind this file's tests insert for the book, as in the duplicate-name test.
        return SharedCore.bookMarkDao.queryBuilder().where(BookMarkDao.Properties.BookId.eq(Long.parseLong(BOOK)))
                .where(BookMarkDao.Properties.Type.eq(0)).list();
    }

    private static void turn(MuPDFActivity activity, int button, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(button).performClick();
        }
    }

    private static ListView openBookMarkList(MuPDFActivity activity) {
        activity.findViewById(R.id.mupdf_bookmark_list).performClick();
        // The click shows a DialogFragment through a posted transaction, so the looper is idled
        // before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("book-mark-list");
        return dialog.getDialog().findViewById(R.id.list_book_mark);
    }

    /** Long-presses a bookmark row and picks an action: 0 rename, 1 delete. */
    private static void editBookMark(ListView list, int position, int action) {
        // The listener is called directly with a null view, the position doubling as id; it shows
        // a chooser, and the item at action is clicked next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Idled so the chosen action's work, and any dialog or list refresh it posts, is done
        // before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog's positive button (its listener runs through the main looper). */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Relies on each adapter item's string form being the name its row shows.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private View latestWindow() {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // Fails the test if the latest popup is not open.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** A row of a media list, after laying the window out again (rows rebind on layout). */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = list.getRootView();
        // The root is measured at most 1000 by 2000 and laid out so the list creates and binds
        // holders; without a layout the holder lookup can return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Object parent, int id) {
        // Accepts either the activity or any view as the parent to search.
        View view = parent instanceof MuPDFActivity ? ((MuPDFActivity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The host's part for a media download that breaks off: DownloadManager reports it failed. */
    private void fail(long id) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Sets the shadow request for that id to failed; the app sees it the next time it queries
        // that download's status.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
    }

    /** Whether a media window still polls DownloadManager for a download's progress. */
    private static boolean polling() {
        // True while any live thread has a frame in doInBackground of a class whose name contains
        // MediaWindowBuilder, that is, while a window's progress task is still running.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().contains("MediaWindowBuilder") && frame.getMethodName().equals("doInBackground")));
    }

    /**
     * The host's part for a media download the app queued: fetches its URL into its destination,
     * reports it complete, serves the file as the downloads provider would, and broadcasts it.
     */
    private void completeDownload(long id) throws IOException {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The test server fetches the track into the request's destination and returns that file.
        File destination = TestServer.completeDownload(id);
        // Opening the downloaded-file URI now streams the fetched file; this is set up before the
        // broadcast so the receiver can read it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(manager.getUriForDownloadedFile(id), () -> {
            try {
                return new FileInputStream(destination);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The broadcast carries the id, which lets the app match it to its queued item.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /**
     * The host's DownloadManager as it treats this app (target SDK 28, legacy external storage):
     * a public download folder outside the standard ones is made and accepted (Robolectric's
     * request refuses it as for apps that target SDK 29 and later), and the size of a queued
     * download is unknown (-1) until its transfer reports one.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves to the public folder of dirType and makes it if absent, instead of refusing
            // a folder that is not a standard one.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // -1 stands until the transfer reports a size.
            setTotalSize(-1);
            // Returns the real request so the app's chained builder calls go on working.
            return request;
        }
    }
}
