/*
 * Robolectric tests that drive the app's tab at index 3 on a tall, tablet-sized screen against a
 * local TestServer, which is reset and started before each test and stopped after it. Each test
 * launches MainActivity through TestServer.startApp, switches tabs with BookshelfTest.openTab, and
 * clicks preferences found by key in the fragment that more() fetches. It then waits in one of two
 * ways: TestServer.idleUntil for work that comes back from the server, or one idle of the main
 * looper for work already posted. Sign-in and AppState statics are set before the launch, and the
 * sign-out test checks that they and the caches are cleared.
 */
package tw.rallanex.yaimmreader.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.webkit.WebView;

import com.ashokvarma.bottomnavigation.SharedCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import tw.rallanex.sharedata.view.RallanexWebViewActivity;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.util.AppUtils;

/** The More tab as MainActivity shows it: sync bookshelf, sign out and in, contact service and terms of use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp")
public class MoreTest {
    /**
     * Set by each test through TestServer.startApp; more() and assertWebPage read it, so they work
     * only after that call.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        TestServer.start();
    }

    /**
     * JUnit runs this even when a test fails, so the server never outlives its test.
     */
    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void syncBookshelfReloadsTheShelf() throws Exception {
        // Sign-in and sortWay are in place before startApp, and the wait for four captions shows
        // that the member's shelf loaded before anything changes.
        BookshelfTest.signInReader01();
        AppState.sortWay = 1;
        main = TestServer.startApp();
        BookshelfTest.openTab(main, 2);
        TestServer.idleUntil(() -> BookshelfTest.captions(main).size() == 4);
        // The book is added on the server only, so the app still shows four until a sync runs; the
        // later wait for five proves that the sync fetched it.
        BookshelfTest.addToServerShelf("A0000001", "20000002");

        BookshelfTest.openTab(main, 3);
        Preference sync = more().findPreference("SyncBookshelf");
        sync.performClick();
        // This is checked right after the click with no idling, so the title must switch to the
        // syncing text synchronously; its return to R.string.sync_bookshelf marks the sync as
        // done.
        assertEquals("書櫃同步中", sync.getTitle().toString());
        TestServer.idleUntil(() -> sync.getTitle().toString().equals(main.getString(R.string.sync_bookshelf)));

        BookshelfTest.openTab(main, 2);
        TestServer.idleUntil(() -> BookshelfTest.captions(main).size() == 5);
        assertTrue(BookshelfTest.captions(main).contains(BookshelfTest.TRAVEL_APRIL));
    }

    @Test
    public void signOutClearsTheLoginAndCachesAndSigningInAgainFromMoreShowsTheMemberRows() throws Exception {
        BookshelfTest.signInReader01();
        AppState.sortWay = 1;
        main = TestServer.startApp();
        BookshelfTest.openTab(main, 2);
        TestServer.idleUntil(() -> BookshelfTest.captions(main).size() == 4);
        // Downloading a book gives the sign-out something to clear in the time stamps and the file
        // store.
        BookshelfTest.download(main, "10000001", BookshelfTest.SPRING);

        BookshelfTest.openTab(main, 3);
        assertEquals("Hi! 小讀者", more().findPreference("SignIn").getTitle().toString());
        more().findPreference("SignOut").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the toast and the preference changes
        // checked below are in place.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        assertNull(AppState.cuid);
        assertFalse(AppUtils.LoginState.restoreLogin());
        assertNull(SharedCore.getString("BookShelfCache"));
        assertTrue(BookshelfTest.timeStamps().isEmpty());
        assertTrue(SharedCore.fileAdapter.listAllResources().isEmpty());
        assertEquals(main.getString(R.string.SignIn), more().findPreference("SignIn").getTitle().toString());
        assertFalse(more().findPreference("SignOut").isVisible());

        BookshelfTest.openTab(main, 2);
        // The shelf tab shows its signed-out view with no waiting, while tab 0 needs idleUntil
        // before its login layout shows.
        assertTrue(main.findViewById(R.id.ShelfNotLoggedInView).isShown());
        BookshelfTest.openTab(main, 0);
        TestServer.idleUntil(() -> main.findViewById(R.id.rallanex_login_layout).isShown());

        // Signing in again from the More tab shows the member's rows.
        BookshelfTest.openTab(main, 3);
        more().findPreference("SignIn").performClick();
        // The SignIn click starts a login screen for a result; the test signs in on the server
        // with that intent and hands back result code 200 itself instead of running the screen.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        TestServer.signIn(login.intent, "reader01", "secret");
        shadowOf(main).receiveResult(login.intent, 200, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = TestServer.texts(more().getListView());
        // Blank texts are dropped so that only visible row titles are compared; the greeting is
        // back at the top and the sign-out row is last again.
        rows.removeIf(String::isEmpty);
        assertEquals(Arrays.asList("Hi! 小讀者", "書櫃", "檔案管理", "同步書櫃", "關於", "聯絡客服", "使用條款", "版本 1.0.0", "登出"), rows);
    }

    @Test
    public void contactServiceAndTermsOfUseOpenTheInAppWebPage() throws Exception {
        main = TestServer.startApp();
        BookshelfTest.openTab(main, 3);
        assertWebPage("ContactCustomerService", "https://www.shop.example/member_sendServiceMail.html");
        assertWebPage("TermsOfUse", "https://www.shop.example/static_act/member/index.htm");
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call checks the page that its
     * own click opened. The URL has to travel from the preference into the intent data and then
     * into the WebView's last load.
     */
    private void assertWebPage(String key, String url) {
        more().findPreference(key).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RallanexWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getDataString());
        RallanexWebViewActivity page = Robolectric.buildActivity(RallanexWebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Looked up on each call from layFrame, so call it only after openTab(main, 3) has put the
     * preference fragment there.
     */
    private PreferenceFragmentCompat more() {
        return (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
    }
}
