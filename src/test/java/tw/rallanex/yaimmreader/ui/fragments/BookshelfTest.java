/*
 * Drives the bookshelf tab through MainActivity against the local book server. Sign-in happens
 * either through the shelf's login button or through TestServer.signIn before the app starts, and
 * downloads are completed through TestServer with DownloadTasks watched. The shelf is read by
 * laying the RecyclerView out at 1280 by 1600, sorting its child rows by adapter position, and
 * collecting the visible texts of one view id, recursing into nested lists. The static helpers are
 * shared with MoreTest, and the static fields of AppState that the tests set carry over between
 * tests, so each test sets sortWay itself.
 */
package tw.rallanex.yaimmreader.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.SharedCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.YaimmReaderApp;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.activity.WebLoginActivity;
import tw.rallanex.yaimmreader.ui.dialog.file_management.FileManagementDialog;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;
import tw.rallanex.yaimmreader.ui.widget.circlecheck.CircleCheckView;

/**
 * The bookshelf tab as MainActivity shows it, on reader01's shelf from the book server: sign-in,
 * sort and show ways, search, pull to refresh and file management.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp")
public class BookshelfTest {
    /**
     * The titles on reader01's server shelf, which appear as captions when sortWay is 1.
     */
    static final String SPRING = "春日小記", LIGHTHOUSE = "海邊的燈塔", MONEY = "理財入門圖解",
            TRAVEL_MARCH = "旅人月刊 2018年3月號", TRAVEL_APRIL = "旅人月刊 2018年4月號";

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void signedOutShelfSignsInAndShowsTheMembersBooks() throws Exception {
        // The way is set before the start so the shelf is first built with title captions.
        AppState.sortWay = 1; // captions are titles
        main = TestServer.startApp();
        openTab(main, 2);
        assertTrue(main.findViewById(R.id.ShelfNotLoggedInView).isShown());

        main.findViewById(R.id.login_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The intent the shelf button started is used to sign in, and the result is then passed
        // back, as a finished login would.
        TestServer.signIn(started.intent, "reader01", "secret");
        shadowOf(main).receiveResult(started.intent, 200, null);
        // Four is the number of books on reader01's server shelf, so the wait ends once the whole
        // shelf is listed.
        TestServer.idleUntil(() -> captions(main).size() == 4);
        assertFalse(main.findViewById(R.id.ShelfNotLoggedInView).isShown());
        assertEquals(Arrays.asList(TRAVEL_MARCH, SPRING, LIGHTHOUSE, MONEY), captions(main));
    }

    @Test
    public void anEmptyShelfOffersTheStore() throws Exception {
        // reader02 is signed in before the start and has no books, so the shelf shows its empty
        // view.
        TestServer.signIn(new Intent(RuntimeEnvironment.getApplication(), WebLoginActivity.class), "reader02", "secret2");
        main = TestServer.startApp();
        openTab(main, 2);
        TestServer.idleUntil(() -> main.findViewById(R.id.ShelfEmptyView).isShown());

        main.findViewById(R.id.explore_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof Fragment_feature);
    }

    @Test
    public void sortAndShowWaysReorderTheShelfAndSurviveARestart() throws Exception {
        signInReader01();
        // Downloaded marks as the download path leaves them: 理財入門圖解 first, 春日小記 a day later.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getPrefs("TimeStamp").edit()
                .putLong("10000003", 20180401090000000L).putLong("10000001", 20180402090000000L).commit();
        main = TestServer.startApp();
        openTab(main, 2);
        TestServer.idleUntil(() -> captions(main).size() == 4);
        // Last downloaded, all books: newest download first, then the ones not downloaded.
        assertEquals(Arrays.asList("下載日期\n2018-04-02", "下載日期\n2018-04-01", "尚未下載", "尚未下載"), captions(main));

        choose(main, 1, 0); // title, all
        TestServer.idleUntil(() -> captions(main).equals(Arrays.asList(TRAVEL_MARCH, SPRING, LIGHTHOUSE, MONEY)));

        // showWay 1 keeps only books, so the magazine issue drops out and three publish-date
        // captions remain, newest first.
        choose(main, 2, 1); // publish date, books: newest first
        TestServer.idleUntil(() -> captions(main).equals(
                Arrays.asList("出版日期\n2018-06-01", "出版日期\n2018-03-15", "出版日期\n2017-11-20")));

        choose(main, 1, 2); // title, magazines: grouped by magazine name
        TestServer.idleUntil(() -> captions(main).equals(Collections.singletonList(TRAVEL_MARCH)));
        // Under magazines the shelf shows one header per magazine name, with its issues beneath.
        assertEquals(Collections.singletonList("旅人月刊"), texts(main.findViewById(R.id.bookshelf_recyclerView), R.id.header_bookshelf_title));

        // A restart of the app: the process state is gone, the application starts again.
        AppState.sortWay = 0;
        AppState.showWay = 0;
        main.finish();
        // The intents the first run recorded are cleared so the restart begins with none pending.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((YaimmReaderApp) RuntimeEnvironment.getApplication()).onCreate();
        MainActivity restarted = TestServer.startApp();
        openTab(restarted, 2);
        TestServer.idleUntil(() -> captions(restarted).equals(Collections.singletonList(TRAVEL_MARCH)));
        assertEquals(Collections.singletonList("旅人月刊"), texts(restarted.findViewById(R.id.bookshelf_recyclerView), R.id.header_bookshelf_title));
    }

    @Test
    public void searchNarrowsByTitleAndPullToRefreshLoadsTheServersShelf() throws Exception {
        signInReader01();
        AppState.sortWay = 1; // the search box shows in the by-title way
        main = TestServer.startApp();
        openTab(main, 2);
        TestServer.idleUntil(() -> captions(main).size() == 4);

        SearchView search = main.findViewById(R.id.search);
        assertTrue(search.isShown());
        search.setQuery("旅人", false);
        // The filter applies on setQuery without running the looper, so the captions are read at
        // once.
        assertEquals(Collections.singletonList(TRAVEL_MARCH), captions(main));
        search.setQuery("", false);
        assertEquals(4, captions(main).size());

        // The new book is added only on the server, so the shelf shows it only after the pull
        // reloads it.
        addToServerShelf("A0000001", "20000002");
        pull(main);
        TestServer.idleUntil(() -> captions(main).size() == 5);
        // The April issue is listed right after the March issue, before the other titles.
        assertEquals(Arrays.asList(TRAVEL_MARCH, TRAVEL_APRIL, SPRING, LIGHTHOUSE, MONEY), captions(main));
    }

    @Test
    public void fileManagementRemovesTwoChosenBooksAndKeepsTheThird() throws Exception {
        signInReader01();
        AppState.sortWay = 1;
        main = TestServer.startApp();
        openTab(main, 2);
        TestServer.idleUntil(() -> captions(main).size() == 4);
        // Three downloads give the file management dialog three rows, so removing two of them has
        // one left to check.
        download(main, "10000001", SPRING);
        download(main, "10000003", MONEY);
        download(main, "20000001", TRAVEL_MARCH);

        shadowOf(main).clickMenuItem(R.id.file_management);
        FileManagementDialog dialog = (FileManagementDialog) ShadowDialog.getLatestDialog();
        RecyclerView files = dialog.findViewById(R.id.file_management_recyclerView);
        assertEquals(Arrays.asList(SPRING, MONEY, TRAVEL_MARCH), texts(files, R.id.FM_ebook_title_text));
        View remove = dialog.findViewById(R.id.file_management_remove);
        // Remove stays disabled until at least one file is ticked.
        assertFalse(remove.isEnabled());
        check(files, SPRING);
        check(files, TRAVEL_MARCH);
        remove.performClick();

        assertEquals(Collections.singletonList(MONEY), texts(files, R.id.FM_ebook_title_text));
        // Removal deletes the books' TimeStamp entries as well as their stored files, leaving only
        // the kept pid.
        assertEquals(Collections.singleton("10000003"), timeStamps());
        assertTrue(SharedCore.fileAdapter.listResources("10000001").isEmpty());
        assertTrue(SharedCore.fileAdapter.listResources("20000001").isEmpty());
        assertTrue(SharedCore.fileAdapter.isFileExist("10000003/pdf/10000003.pdf"));

        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.idleUntil(() -> captions(main).size() == 4);
        // The download icon shows again on the removed books' cells and stays hidden on the kept
        // one.
        assertEquals(View.VISIBLE, cell(main, SPRING).findViewById(R.id.icon_download_image).getVisibility());
        assertEquals(View.VISIBLE, cell(main, TRAVEL_MARCH).findViewById(R.id.icon_download_image).getVisibility());
        assertEquals(View.GONE, cell(main, MONEY).findViewById(R.id.icon_download_image).getVisibility());
    }

    // ---- the shelf, sign-in and downloads, shared with MoreTest ----

    static void openTab(MainActivity main, int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        // The looper runs so the fragment transaction of the tab switch completes before the
        // caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signInReader01() throws Exception {
        TestServer.signIn(new Intent(RuntimeEnvironment.getApplication(), WebLoginActivity.class), "reader01", "secret");
    }

    /** Another device puts a free book on the member's shelf. */
    static void addToServerShelf(String cuid, String pid) throws IOException {
        // The post goes straight to the server on port 8765, bypassing the app, as another device
        // would.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/ebook/AddEbookShelf.ashx").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The values are written unencoded, which holds for the plain letters and digits
            // passed here.
            out.write(("cuid=" + cuid + "&pid=" + pid).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    /** Taps a book not downloaded, does DownloadManager's part and waits until it is stored. */
    static void download(MainActivity main, String pid, String title) throws Exception {
        // Tapping a book that is not downloaded creates a task in DownloadTasks.tasks under its
        // pid, whose download id is read next.
        cell(main, title).performClick();
        TestServer.completeDownload(DownloadTasks.tasks.get(pid).getDownloadId());
        // Both conditions are awaited, the TimeStamp entry and an empty task map, so the next
        // download starts with no task pending.
        TestServer.idleUntil(() -> timeStamps().contains(pid) && DownloadTasks.tasks.isEmpty());
    }

    /**
     * The keys of the TimeStamp prefs are the pids of downloaded books.
     */
    static Set<String> timeStamps() {
        return PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getPrefs("TimeStamp").getAll().keySet();
    }

    /** The sort and show dialog from the shelf's menu: the user picks both ways and taps OK. */
    private static void choose(MainActivity main, int sortWay, int showWay) {
        shadowOf(main).clickMenuItem(R.id.sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sortWay_spinner)).setSelection(sortWay);
        ((Spinner) dialog.findViewById(R.id.showWay_spinner)).setSelection(showWay);
        // The spinners report a selection through a posted callback, so the looper runs before OK
        // reads the choices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.findViewById(R.id.ok_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's pull on the shelf list. */
    private static void pull(MainActivity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) only shows the spinner and never calls the listener, so the private
        // mListener is read and called as a drag would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Ticks a file's circle check box as a finger does (pressed while clicked). */
    private static void check(RecyclerView files, String title) {
        View row = row(files, R.id.FM_ebook_title_text, title);
        // The adapter gives the box its row's position as id.
        View box = ((ViewGroup) row).getChildAt(1);
        assertTrue(box instanceof CircleCheckView);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /** The captions of the shown shelf, in list order (empty while the list is hidden). */
    static List<String> captions(MainActivity main) {
        RecyclerView shelf = main.findViewById(R.id.bookshelf_recyclerView);
        // The list is missing or hidden while the not-signed-in or empty view is shown, so empty
        // is returned instead of stale rows.
        if (shelf == null || !shelf.isShown()) {
            return Collections.emptyList();
        }
        return texts(shelf, R.id.bookshelf_bookTitle);
    }

    static View cell(MainActivity main, String title) {
        return row(main.findViewById(R.id.bookshelf_recyclerView), R.id.bookshelf_bookTitle, title);
    }

    /** Lays the list out on a large screen and collects the texts of one view id, rows in order. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            collect(row, id, texts);
        }
        return texts;
    }

    private static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            List<String> texts = new ArrayList<>();
            collect(row, id, texts);
            if (texts.contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static List<View> rows(RecyclerView list) {
        // Measuring and laying out at the configured screen size binds as many rows as fit, and
        // only bound children can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 1600);
        if (list.getItemAnimator() != null) {
            list.getItemAnimator().endAnimations(); // the time the rows take to move
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Child order can differ from adapter order after items move, so rows are sorted by
        // adapter position.
        rows.sort((a, b) -> list.getChildAdapterPosition(a) - list.getChildAdapterPosition(b));
        return rows;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Hidden views and everything under them are skipped, so captions or icons that are not
        // visible are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        // A nested list is laid out through rows as well, so a magazine group's issues come out in
        // adapter order.
        if (view instanceof RecyclerView) {
            for (View row : rows((RecyclerView) view)) {
                collect(row, id, texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

}
