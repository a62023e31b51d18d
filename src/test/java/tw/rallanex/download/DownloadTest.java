/*
 * Drives reader01's book downloads end to end under Robolectric: each test signs in, starts the
 * stub book server and the main screen, taps a book on the info screen or the bookshelf, then
 * calls host() to finish the DownloadManager request the app queued. The app unpacks the book into
 * the store, and assertDownloaded checks the result against the server's files, the notification
 * and the server's download log. DownloadTasks.tasks, keyed by pid, links a tap to the download id
 * that host needs. The helpers cell, find and openInfo find views by their caption after forcing a
 * layout, and idleUntil waits out each asynchronous step.
 */
package tw.rallanex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.SharedCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import bookserver.BookServer;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.ui.activity.EbookInfoActivity;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;

/**
 * Downloads of reader01's books from the book info screen and the bookshelf: DownloadManager,
 * decryption into the store, notification and the download log. Robolectric's DownloadManager
 * fetches nothing, so host() does the host's part as the start example does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp")
public class DownloadTest {
    private Application app;
    private BookServer server;
    /**
     * The main screen returned by startApp; every shelf and dialog lookup goes through it, so a
     * test that restarts the server keeps using the same activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Process-wide state an earlier test may have left; storage permitted, 10 GB free.
        TestServer.reset();
        AppState.sortWay = 1; // bookshelf captions are titles
        // Signed in as reader01.
        PrefsHelper.getInstance(app).getPrefs("YaimmPrefsFile").edit()
                .putString("LOGIN_CUID", "A0000001").putString("LOGIN_NICKNAME", "小讀者").commit();
        server = TestServer.start();
        main = TestServer.startApp();
    }

    @After
    public void tearDown() {
        TestServer.stop();
        // AppState.sortWay is static, so it is set back to 0 for tests that run later in the same
        // process.
        AppState.sortWay = 0;
    }

    @Test
    public void downloadFromTheInfoScreen() throws Exception {
        EbookInfoActivity info = openInfo("春日小記");
        info.findViewById(R.id.read_btn).performClick();
        // Here the visible download layout is the only sign of the tap; host reads the download id
        // from DownloadTasks.
        assertEquals(View.VISIBLE, info.findViewById(R.id.download_layout).getVisibility());

        host("10000001");
        assertDownloaded("10000001", "春日小記");
    }

    @Test
    public void downloadFromTheBookshelfShowsTheBookDownloaded() throws Exception {
        openShelf();
        View cell = cell("春日小記");
        // Before the download the cell shows the download icon; the last wait of this test checks
        // that the icon is gone once the book is stored.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.icon_download_image).getVisibility());
        cell.performClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.progress).getVisibility());

        host("10000001");
        assertDownloaded("10000001", "春日小記");
        // The cell is looked up again on each poll instead of reusing the view above, so a row the
        // shelf has rebound is still found.
        TestServer.idleUntil(() -> cell("春日小記").findViewById(R.id.icon_download_image).getVisibility() == View.GONE);
    }

    @Test
    public void twoQueuedDownloadsBothFinish() throws Exception {
        openShelf();
        cell("春日小記").performClick();
        // The second tap comes while the first download is still queued; each book gets its own
        // DownloadTasks entry, which host then reads by pid.
        cell("海邊的燈塔").performClick();

        host("10000001");
        host("10000002");
        assertDownloaded("10000001", "春日小記");
        assertDownloaded("10000002", "海邊的燈塔");
    }

    @Test
    public void cancellingARunningDownloadStopsIt() throws Exception {
        openShelf();
        cell("春日小記").performClick();
        // Kept before cancelling, because the entry leaves DownloadTasks once the task has ended.
        DownloadTask task = DownloadTasks.tasks.get("10000001");

        // A second tap on a cell that is downloading asks to cancel; confirming removes the
        // DownloadManager request.
        cell("春日小記").performClick();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        assertNull(shadowOf(downloadManager()).getRequest(task.getDownloadId()));
        // The task ends on its background thread, so its status is polled before the delayed
        // cleanup is allowed to run.
        TestServer.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        Thread.sleep(1500); // longer than the completion delay
        // Runs what the task posted to the main looper after its delay, which empties
        // DownloadTasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadTasks.tasks.isEmpty());
        assertFalse(timeStamps().contains("10000001"));
    }

    @Test
    public void aBookNotOnTheShelfShowsTheErrorDialogAndIsRemoved() throws Exception {
        // The cached shelf still lists 雪国の朝, which the server's shelf of reader01 does not hold.
        SharedCore.putObject("BookShelfCache", SharedCore.getString("BookShelfCache") + "30000001");
        EbookInfoActivity info = openInfo("雪国の朝");
        info.findViewById(R.id.read_btn).performClick();
        // The id is read now, because the entry is gone after the error dialog is confirmed.
        long id = DownloadTasks.tasks.get("30000001").getDownloadId();

        // The host completes the download, but the book is not on the server's shelf, so the app
        // shows the failure dialog instead of storing the book.
        host("30000001");
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("《雪国の朝》下載失敗，請稍後再試。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        confirm(dialog);
        assertTrue(DownloadTasks.tasks.isEmpty());
        assertNull(shadowOf(downloadManager()).getRequest(id));
        assertFalse(timeStamps().contains("30000001"));
    }

    @Test
    public void noSpaceOrNoPermissionGivesTheMessagesAndNoDownload() throws Exception {
        openShelf();
        freeSpace(50); // 200 KB, less than four times the book's 0.1 MB
        cell("春日小記").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("目前可用的儲存空間不足以下載電子書", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // 2621440 blocks of 4096 bytes is 10 GB, so only the denied permission stops this tap.
        freeSpace(2621440);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cell("春日小記").performClick();
        // Instead of downloading, the app asks for the permission with request code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        // Neither refused attempt reached DownloadManager or DownloadTasks.
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
        assertTrue(DownloadTasks.tasks.isEmpty());
    }

    @Test
    public void anUpdateTheServerPublishesShowsTheBadgeAndRedownloadReplacesTheFiles() throws Exception {
        openShelf();
        cell("春日小記").performClick();
        host("10000001");
        assertDownloaded("10000001", "春日小記");
        store("10000001/db/old.jpg", "old"); // a file the new version does not have

        // The server publishes an update of 春日小記: its shelf entry says "Y", and the server restarts.
        Path data = Files.createTempDirectory("data");
        // The stub data is copied into a temporary directory, so the edit below leaves alone the
        // files that other tests read.
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> walk = Files.walk(source)) {
            // skip(1) drops the root itself; Files.walk visits each directory before its contents,
            // so Files.copy creates the directory, empty, before its files are copied into it.
            for (Path file : (Iterable<Path>) walk.skip(1)::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()));
            }
        }
        File shelves = data.resolve("shelves.json").toFile();
        // Only a shelf entry whose text matches this exact spacing changes; if the JSON were
        // written another way, replace would find nothing and the badge wait below would time out.
        Files.write(shelves.toPath(), read(shelves).replace("\"OD000001\", \"redownload\": \"\"",
                "\"OD000001\", \"redownload\": \"Y\"").getBytes(StandardCharsets.UTF_8));
        // Restarted on the copy; the server field now refers to this server, so assertDownloaded
        // reads this server's log.
        server = TestServer.start(data.toFile());
        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        // Calls the listener that a pull gesture would call, read by reflection from
        // SwipeRefreshLayout's mListener field, so the shelf is fetched again.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // The null check covers the moment when the refreshed shelf has no cell for the book yet.
        TestServer.idleUntil(() -> cell("春日小記") != null
                && cell("春日小記").findViewById(R.id.icon_alert_redownload_image).getVisibility() == View.VISIBLE);

        // Offline, the update is refused and the book stays as it is.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline try.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app refuses the update after the confirm; old.jpg and the
        // TimeStamp entry show that nothing was removed.
        shadowOf(cm).setActiveNetworkInfo(null);
        cell("春日小記").performClick();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(SharedCore.fileAdapter.isFileExist("10000001/db/old.jpg"));
        assertTrue(timeStamps().contains("10000001"));
        shadowOf(cm).setActiveNetworkInfo(network);

        cell("春日小記").performClick();
        // Back online, the tap offers the update with the book's title filled into
        // alert_update_book_msg.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(app.getString(R.string.alert_update_book_msg), "春日小記"),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        confirm(offer);
        // Confirming clears the old files straight away, before the host completes the new
        // download.
        assertFalse(SharedCore.fileAdapter.isFileExist("10000001/db/old.jpg"));

        host("10000001");
        assertDownloaded("10000001", "春日小記");
        TestServer.idleUntil(() -> cell("春日小記").findViewById(R.id.icon_alert_redownload_image).getVisibility() == View.GONE);
    }

    /** The host's part for the book's download (see TestServer.completeDownload). */
    private static void host(String pid) throws Exception {
        // Throws NullPointerException if no task is queued for the pid, so a tap that started no
        // download fails here.
        TestServer.completeDownload(DownloadTasks.tasks.get(pid).getDownloadId());
    }

    /** Marked downloaded, every file of the server's book in the store, notified and logged. */
    private void assertDownloaded(String pid, String title) throws Exception {
        // A TimeStamp key for the pid marks the book as downloaded; the file checks start only
        // once it is there.
        TestServer.idleUntil(() -> timeStamps().contains(pid));
        Path book = new File("stubs/server/data/books/" + pid).toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(book)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            // Store paths are the pid plus the path below the book's folder, always with '/'; for
            // example books/10000001/db/a.jpg becomes 10000001/db/a.jpg.
            String resPath = pid + "/" + book.relativize(file).toString().replace(File.separatorChar, '/');
            // getFile returns a future and get waits for it; the comparison is byte for byte, and
            // a failure names the store path.
            assertArrayEquals(resPath, Files.readAllBytes(file), Files.readAllBytes(SharedCore.fileAdapter.getFile(resPath).get().toPath()));
        }

        TestServer.idleUntil(() -> {
            // Notification id 1 is checked; the title may sit in the single text or in the lines
            // of an inbox-style notification, so both are joined before searching.
            Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
            return shown != null && (shown.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + java.util.Arrays.toString(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))).contains(title);
        });
        // The server writes its log into its state directory; the wait ends once an entry with the
        // download action and this pid is there.
        File logs = new File(server.stateDir(), "logs.json");
        TestServer.idleUntil(() -> logs.isFile() && read(logs).contains("\"action_name\":\"download_ebook\"")
                && read(logs).contains("\"pid\":\"" + pid + "\""));
    }

    private void openShelf() throws Exception {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // Tab 2 is the bookshelf; the wait ends once the cell of 春日小記 can be found, the book that
        // every shelf test uses.
        TestServer.idleUntil(() -> cell("春日小記") != null);
    }

    /** The bookshelf cell whose caption is the title. */
    private View cell(String title) {
        RecyclerView shelf = main.findViewById(R.id.bookshelf_recyclerView);
        // Null while the shelf tab is not shown, so callers can poll cell until the shelf appears.
        if (shelf == null) {
            return null;
        }
        // Robolectric does no layout on its own, so the shelf is measured and laid out at 1280 by
        // 1600, the size in the test's qualifiers, to create its rows before the search.
        shelf.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        shelf.layout(0, 0, 1280, 1600);
        View text = find(shelf, R.id.bookshelf_bookTitle, title);
        // The title's parent is taken as the cell: it takes the clicks and holds the icons.
        return text == null ? null : (View) text.getParent();
    }

    /** Taps the book on the home tab and builds the info screen it asks for. */
    private EbookInfoActivity openInfo(String title) {
        // Fails with NullPointerException if no book on the home tab has this title.
        View book = find(main.findViewById(R.id.rallanex_booktype_recyclerview), R.id.ebookTitle_text, title);
        ((View) book.getParent()).performClick();
        // The tap only records the intent, so the info screen is built from that intent and taken
        // through setup.
        return Robolectric.buildActivity(EbookInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View find(View view, int id, String text) {
        // Searches depth first and returns the first match; a view with the id must be a TextView,
        // or the cast throws.
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the dialog's positive button; the dialog hands the tap to its listener through the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadManager downloadManager() {
        return app.getSystemService(DownloadManager.class);
    }

    private java.util.Set<String> timeStamps() {
        // The keys are the pids marked as downloaded.
        return PrefsHelper.getInstance(app).getPrefs("TimeStamp").getAll().keySet();
    }

    private static void freeSpace(int blocks) {
        // The total is twice the free blocks, and free and available are both set to blocks; at
        // ShadowStatFs's 4096-byte blocks, 50 gives 204800 bytes.
        ShadowStatFs.registerStats(SharedCore.storageDir, blocks * 2, blocks, blocks);
    }

    private static void store(String resPath, String content) throws Exception {
        // The content is written to tmpDir first and then handed to the store under resPath; get
        // waits until the store has finished.
        File file = new File(SharedCore.tmpDir, resPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        SharedCore.fileAdapter.storeFile(file, resPath, true).get();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as empty, so a polled check simply fails that
            // round.
            return "";
        }
    }

}
