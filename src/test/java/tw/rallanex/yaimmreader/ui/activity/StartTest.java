/*
 * Covers what happens from launch: the home sections loaded from the book server, the segment
 * lists preloaded for the categories tab, the offline retry card, a start with every request
 * failing, a start already signed in, and the home tab's buttons. Each test resets and starts
 * TestServer, edits prefs or connectivity before TestServer.startApp where it needs to, and then
 * reads views by id or by text. The bar, shown, tabs and withText helpers locate the bottom bar,
 * the current screen in layFrame, the tab views and a view by its exact text.
 */
package tw.rallanex.yaimmreader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.rallanex.yaimmreader.TestServer.texts;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.ui.fragments.bookshelf.view.Fragment_bookshelf;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;
import tw.rallanex.yaimmreader.ui.fragments.more.view.Fragment_more;
import tw.rallanex.yaimmreader.ui.fragments.rallanex.view.Fragment_rallanex;

/** Start of the app: splash, main screen with its bottom bar, and the home tab, on the book server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp")
public class StartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        // The application is kept so the tests can reach prefs, strings and the connectivity
        // service.
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void startShowsTheServersHomeSections() throws Exception {
        MainActivity main = TestServer.startApp();

        List<String> texts = texts(main.findViewById(R.id.rallanex_booktype_recyclerview));
        // The list's texts are the failure message, so a missing section shows what was there
        // instead.
        assertTrue(texts.toString(), texts.contains("新書上架"));
        assertTrue(texts.contains("免費閱讀"));
        assertTrue(texts.contains("春日小記"));
        assertTrue(texts.contains("雪国の朝"));
        // The four segments preloaded for the categories tab.
        assertTrue(AppState.booksListJson.toString().contains("文學小說"));
        assertTrue(AppState.magsListJson.toString().contains("旅遊生活"));
        assertTrue(AppState.japBooksListJson.toString().contains("日本文學"));
        assertTrue(AppState.japMagsListJson.toString().contains("日本流行"));
        // Position 0 is the home tab, which is selected at start.
        assertEquals(0, bar(main).getCurrentSelectedPosition());
    }

    @Test
    public void offlineStartShowsTheRetryCardAndRetryShowsTheSections() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the retry step can put it back; a null active
        // network makes the start see no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = TestServer.startApp();
        assertTrue(main.findViewById(R.id.network_reminder).isShown());

        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.try_again_btn).performClick();
        // The retry loads asynchronously, so the looper runs until the first section title is
        // listed.
        TestServer.idleUntil(() -> texts(main.findViewById(R.id.rallanex_booktype_recyclerview)).contains("新書上架"));
        assertTrue(!main.findViewById(R.id.network_reminder).isShown());
    }

    @Test
    public void splashOpensTheMainScreenWhenTheRequestsFail() throws Exception {
        // With the server stopped before the start, every request fails, and the splash must still
        // lead to the main screen.
        TestServer.stop();
        MainActivity main = TestServer.startApp();
        // The home shelf JSON stays null when its request fails.
        assertEquals(null, AppState.shelfMainJson);
        assertNotNull(main.findViewById(R.id.rallanex_booktype_recyclerview));
    }

    @Test
    public void signedInStartCachesTheShelfAndHidesTheLoginRow() throws Exception {
        // A stored LOGIN_CUID in YaimmPrefsFile makes the start signed in without the web login.
        PrefsHelper.getInstance(app).getPrefs("YaimmPrefsFile").edit().putString("LOGIN_CUID", "A0000001").commit();
        MainActivity main = TestServer.startApp();
        assertTrue(com.ashokvarma.bottomnavigation.SharedCore.getString("BookShelfCache").contains("10000001"));
        assertTrue(!main.findViewById(R.id.rallanex_login_layout).isShown());
    }

    @Test
    public void bottomBarSwitchesTheTabs() throws Exception {
        MainActivity main = TestServer.startApp();
        Class<?>[] screens = {Fragment_rallanex.class, Fragment_feature.class, Fragment_bookshelf.class, Fragment_more.class};
        // The order 1, 2, 3, 0 makes every click change the selection, ending back on home;
        // clicking tab 0 first would hit the tab already selected.
        for (int tab : new int[] {1, 2, 3, 0}) {
            // The tab view is clicked instead of calling selectTab, so the bar's own click path is
            // what switches the screen.
            tabs(bar(main)).get(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[tab], shown(main).getClass());
            assertEquals(tab, bar(main).getCurrentSelectedPosition());
        }
    }

    @Test
    public void seeMoreOpensTheCategoriesTab() throws Exception {
        MainActivity main = TestServer.startApp();
        // The adapter gives the "see more" text its card position as id, so it is found by its text.
        withText(main.findViewById(R.id.layFrame), app.getString(R.string.see_more)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Fragment_feature.class, shown(main).getClass());
        assertEquals(1, bar(main).getCurrentSelectedPosition());
    }

    @Test
    public void goToBookshelfOpensTheBookshelfTab() throws Exception {
        // The recent book is written before the start so the home tab shows its card.
        recentBook();
        MainActivity main = TestServer.startApp();
        main.findViewById(R.id.recent_book_go_to_bookshelf_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Fragment_bookshelf.class, shown(main).getClass());
        assertEquals(2, bar(main).getCurrentSelectedPosition());
    }

    @Test
    public void loginRowStartsTheLoginScreenForResult301() throws Exception {
        MainActivity main = TestServer.startApp();
        main.findViewById(R.id.rallanex_login_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // A fragment's request code carries the fragment's index in its upper 16 bits.
        assertEquals(301, started.requestCode & 0xffff);
    }

    @Test
    public void readingARecentBookThatIsNotDownloadedOffersTheRedownload() throws Exception {
        recentBook();
        MainActivity main = TestServer.startApp();
        main.findViewById(R.id.recent_book_read_btn).performClick();
        // The first dialog is the offer to redownload the book, which was never downloaded.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed out, there is no shelf cache to find the book in: BookRedownloader says so.
        Dialog notSynced = ShadowDialog.getLatestDialog();
        // A different dialog must now be showing, not the offer left over.
        assertTrue(notSynced != offer && notSynced.isShowing());
        assertEquals(app.getString(R.string.alert_redownload_book_not_sync_msg),
                ((TextView) notSynced.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Writes a recent book with pid 10000001 and the title 春日小記 into the RecentBook prefs.
     */
    private void recentBook() {
        PrefsHelper.getInstance(app).getPrefs("RecentBook").edit()
                .putString("bookPid", "10000001").putString("bookTitle", "春日小記").commit();
    }

    private static BottomNavigationBar bar(MainActivity main) {
        return main.findViewById(R.id.bottom_navigation_bar);
    }

    /**
     * The fragment in layFrame is the screen of the current tab.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
    }

    /** The bar's tab views, in tab order. */
    private static List<View> tabs(BottomNavigationBar bar) {
        // The library's item container holds one child per tab, in tab order.
        ViewGroup container = bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            tabs.add(container.getChildAt(i));
        }
        return tabs;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null when none does; partial matches do not count.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
