/*
 * Shared helpers for the Robolectric tests: runs BookServer in-process on a fixed port, clears
 * static app state between tests, drives the launch path and the web login, and plays the host's
 * role for the WebView form and for DownloadManager, which Robolectric's shadows do not carry out.
 * A typical test calls reset, then start, then startApp, and stop in teardown; start stops any
 * earlier server first, so repeated calls are allowed. idleUntil is the common wait: it pumps the
 * main looper so work posted from background threads reaches the UI before assertions.
 */
package tw.rallanex.yaimmreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.SharedCore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;
import tw.rallanex.bindecyptzip.DownloadState;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.ui.activity.SplashActivity;
import tw.rallanex.yaimmreader.ui.activity.WebLoginActivity;
import tw.rallanex.yaimmreader.ui.shelf.NotificationHelper;
import tw.rallanex.yaimmreader.util.AppUtils;

/**
 * Test support: the book server stand-in on the port of api_base_url, waiting for the main looper,
 * the app's start and process-wide state, and the host's parts for the WebView and DownloadManager.
 */
public final class TestServer {
    /**
     * The one running server, or null; start and stop keep it so that only one instance holds the
     * port.
     */
    private static BookServer server;

    private TestServer() {
    }

    /** Starts the server with a fresh state (shelves and logs as in the data folder). */
    public static BookServer start() throws Exception {
        return start(new File("stubs/server/data"));
    }

    /** Starts the server on another data folder, with a fresh state. */
    public static BookServer start(File data) throws Exception {
        // Stopping first frees the port for the new server.
        stop();
        // Each start points bookserver.state at a new temporary directory, so shelves and logs
        // written by an earlier run are not seen.
        System.setProperty("bookserver.state", Files.createTempDirectory("bookserver").toString());
        // Port 8765 matches the port api_base_url and EbookInfoTest's shelf request use.
        server = BookServer.start(8765, data);
        return server;
    }

    public static void stop() {
        // Does nothing when no server runs, which lets start and teardown call it unconditionally.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed on entry; a condition already true returns at once without idling
        // the looper.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads such as network calls progress between
            // looper turns.
            Thread.sleep(10);
        }
    }

    /**
     * Process-wide state an earlier test may have left (PrefsHelper, the SharedCore cache and store keep the
     * first test's application); storage permitted with 10 GB free.
     */
    public static void reset() {
        Application app = RuntimeEnvironment.getApplication();
        // AppState's static fields are cleared one by one; a field not listed here keeps its value
        // into the next test.
        AppState.cuid = null;
        AppState.nickname = null;
        AppState.shelfMainJson = null;
        AppState.booksListJson = null;
        AppState.magsListJson = null;
        AppState.japBooksListJson = null;
        AppState.japMagsListJson = null;
        AppState.sortWay = 0;
        AppState.showWay = 0;
        DownloadTasks.tasks.clear();
        DownloadState.pendingBookIds.clear();
        DownloadState.pendingBooks.clear();
        TrackerState.stopCount = 0;
        TrackerState.startCount = 0;
        // Private statics are reset by reflection so the next access cannot return an instance
        // bound to an earlier test's application.
        ReflectionHelpers.setStaticField(AppUtils.ReceiverRegistry.class, "registered", false);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefsHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedCore.class, "cache", null);
        // fileAdapter is nulled before init so init builds a new store; StoreTest shows init
        // otherwise keeps an existing one.
        SharedCore.fileAdapter = null;
        SharedCore.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the StatFs figures for storageDir; registerStats takes the block count, free
        // blocks and available blocks.
        ShadowStatFs.registerStats(SharedCore.storageDir, 5242880, 2621440, 2621440);
    }

    /** From the launcher: the splash screen, then the main screen it starts. */
    public static MainActivity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash gets the launcher intent, as at a real start from the home screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash finishes only after starting the main screen, which can take several looper
        // turns and background work.
        idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // One more idle so the main activity's first posted work has run before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The host's part for the login WebView: the user fills in the login form the activity loaded
     * and sends it; returns the redirect the server answers (not followed), or null when there is none.
     */
    public static String submitLoginForm(String page, String name, String password) throws IOException {
        // The form is posted to the page URL without its query; page must contain '?', as indexOf
        // gives -1 otherwise and substring throws.
        HttpURLConnection post = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        // Redirects are not followed, so the 302 and its custom-scheme Location come back to the
        // caller instead of being requested.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Only the redirect target is URL-encoded; name and password go in raw, so they must
            // hold no '&' or '='.
            out.write(("redirect=" + URLEncoder.encode("tw.BOOKS-APP://Account", "UTF-8")
                    + "&login=" + name + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 302 yields null.
        String location = post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
        post.disconnect();
        return location;
    }

    /**
     * The web login screen with the host's part for its WebView: the member's form is sent to the
     * page the activity loaded and the server's redirect goes to the activity's WebViewClient.
     */
    public static void signIn(Intent intent, String name, String password) throws Exception {
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, intent).setup().get();
        WebView webView = login.findViewById(R.id.webView);
        // The form is not run inside the WebView; the helper posts it from the URL the activity
        // last loaded and hands the redirect to the WebViewClient.
        String redirect = submitLoginForm(shadowOf(webView).getLastLoadedUrl(), name, password);
        assertNotNull(redirect);
        // The WebViewClient must claim the redirect by returning true rather than let the WebView
        // load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        idleUntil(login::isFinishing);
        // The activity must finish with result code 200 after the redirect.
        assertEquals(200, shadowOf(login).getResultCode());
    }

    /**
     * DownloadManager's part for a download the app queued: fetches its URL into the request's
     * destination and reports the result in the columns the app's progress query reads.
     */
    public static File completeDownload(long id) throws IOException {
        DownloadManager manager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // The shadow of the queued Request exposes its URI, destination and the progress setters.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        HttpURLConnection http = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        File destination = new File(request.getDestination().getPath());
        // On HTTP 200 the body replaces any file at the destination and both sizes are set to its
        // length, so the app's progress query reads it as complete.
        if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try (InputStream in = http.getInputStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setTotalSize(destination.length());
            request.setBytesSoFar(destination.length());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            // On any other status only STATUS_FAILED is set; the destination is still returned and
            // may not exist.
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        http.disconnect();
        return destination;
    }

    /** Every text below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth first: a TextView, Buttons included as subclasses, adds its text; a group recurses
        // into children in index order; other views add nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
