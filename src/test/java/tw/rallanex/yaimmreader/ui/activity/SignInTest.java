package tw.rallanex.yaimmreader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.util.AppUtils;

/** Sign-in from the home tab's login row (301) through the web login page of the book server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        AppState.cuid = null;
        AppState.nickname = null;
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void signInFromTheHomeRow() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TestServer.idleUntil(splash::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        TestServer.idleUntil(() -> main.findViewById(R.id.rallanex_login_layout).isShown());

        main.findViewById(R.id.rallanex_login_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup().get();
        WebView webView = login.webView;
        String page = shadowOf(webView).getLastLoadedUrl();

        // A wrong password: the server shows the form again, there is no redirect for the app.
        assertNull(submitLoginForm(page, "reader01", "wrong"));
        assertFalse(AppUtils.LoginState.restoreLogin());

        String redirect = submitLoginForm(page, "reader01", "secret");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        TestServer.idleUntil(login::isFinishing);
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals("A0000001", AppState.cuid);
        assertTrue(com.ashokvarma.bottomnavigation.a_2.k("BookShelfCache").contains("10000001"));

        shadowOf(main).receiveResult(started.intent, 200, null);
        TestServer.idleUntil(() -> !main.findViewById(R.id.rallanex_login_layout).isShown());
        main.showFragment(3);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat more = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
        assertEquals("Hi! 小讀者", more.findPreference("SignIn").getTitle().toString());
    }

    @Test
    public void theNicknameIsTheNickParameterWhereverItStands() {
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        login.handleRedirect("tw.books-app://Account?cuid=A0000002&nick=%E8%AE%80&confirm=3&lang=tw");
        assertEquals("讀", AppState.nickname);
        AppState.nickname = null;
        login.handleRedirect("tw.books-app://Account?cuid=A0000002&nick=%E8%AE%80");
        assertEquals("讀", AppState.nickname);
    }

    /**
     * The host's part for the WebView: the user fills in the login form the activity loaded and
     * sends it; returns the redirect the server answers (not followed), or null when there is none.
     */
    private static String submitLoginForm(String page, String name, String password) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("redirect=" + URLEncoder.encode("tw.BOOKS-APP://Account", "UTF-8")
                    + "&login=" + name + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
        post.disconnect();
        return location;
    }
}
