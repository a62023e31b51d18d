/*
 * Exercises sign-in against the local book server, which every test resets and starts before it
 * runs and stops after it. The first test clicks the home tab's login row and builds
 * WebLoginActivity from the captured intent. It submits the login form through TestServer, hands
 * the redirect to the WebView's client, and then checks the member id, the cached shelf and the
 * greeting on the more tab. The second test calls handleRedirect directly, with the nick parameter
 * in two positions.
 */
package tw.rallanex.yaimmreader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.util.AppUtils;

/** Sign-in from the home tab's login row (301) through the web login page of the book server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
    public void signInFromTheHomeRow() throws Exception {
        MainActivity main = TestServer.startApp();
        // The login row is only checked once the looper has run far enough for it to be shown, so
        // the click lands on a visible row.
        TestServer.idleUntil(() -> main.findViewById(R.id.rallanex_login_layout).isShown());

        main.findViewById(R.id.rallanex_login_layout).performClick();
        // The captured intent is used twice: to build the login activity, and later to hand the
        // result back to the main screen.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup().get();
        WebView webView = login.webView;
        // The last URL the WebView loaded is the login page, and its form is submitted through
        // TestServer rather than through the WebView.
        String page = shadowOf(webView).getLastLoadedUrl();

        // A wrong password: the server shows the form again, there is no redirect for the app.
        assertNull(TestServer.submitLoginForm(page, "reader01", "wrong"));
        // False here means the rejected password left no stored login behind.
        assertFalse(AppUtils.LoginState.restoreLogin());

        String redirect = TestServer.submitLoginForm(page, "reader01", "secret");
        // True means the client keeps the redirect for the app instead of letting the WebView load
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        TestServer.idleUntil(login::isFinishing);
        // 200 is the code that receiveResult passes back to the main screen below.
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals("A0000001", AppState.cuid);
        assertTrue(com.ashokvarma.bottomnavigation.SharedCore.getString("BookShelfCache").contains("10000001"));

        // The login activity's result reaches the main screen only through this call, so the home
        // row's result handling runs with code 200.
        shadowOf(main).receiveResult(started.intent, 200, null);
        TestServer.idleUntil(() -> !main.findViewById(R.id.rallanex_login_layout).isShown());
        // Index 3 is the more tab, matching Fragment_more's place in StartTest's screens array.
        main.showFragment(3);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat more = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
        assertEquals("Hi! 小讀者", more.findPreference("SignIn").getTitle().toString());
    }

    @Test
    public void theNicknameIsTheNickParameterWhereverItStands() {
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        // Here nick is followed by confirm and lang, while in the second call it is the last
        // parameter; both must give the same percent-decoded UTF-8 nickname.
        login.handleRedirect("tw.books-app://Account?cuid=A0000002&nick=%E8%AE%80&confirm=3&lang=tw");
        assertEquals("讀", AppState.nickname);
        // The nickname is cleared so the next assertion can pass only if the second redirect sets
        // it again.
        AppState.nickname = null;
        login.handleRedirect("tw.books-app://Account?cuid=A0000002&nick=%E8%AE%80");
        assertEquals("讀", AppState.nickname);
    }
}
