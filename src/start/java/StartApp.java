import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/**
 * Start example: starts the book server stand-in, then the app under Robolectric from the
 * manifest's launcher activity, and prints what each screen shows once it has settled. Robolectric
 * does not carry out an activity's startActivity, so this does the host's part: it builds the
 * activity that the app asked for. Nothing else is done in the app's place.
 *
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp", // wide enough that each book strip shows all its books
        shadows = com.artifex.mupdfdemo.MuPDFActivityTest.LegacyStorageRequest.class) // the device's DownloadManager
public class StartApp {
    private BookServer server;

    @Test
    public void start() throws Exception {
        // 1. The book server, on the port of the app's api_base_url.
        System.setProperty("bookserver.state", Files.createTempDirectory("bookserver").toString());
        server = BookServer.start(8765, new File("stubs/server/data"));

        // 2. The launcher activity, as the home screen of a device would start it.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = startActivity(launch);
        show(splash);

        // 3. The splash screen opens the main screen when its preload requests have answered.
        settle(splash::isFinishing);
        Activity main = startActivity(shadowOf(splash).getNextStartedActivity());

        // 4. The home tab: settled when its loading circle is gone.
        settle(() -> !isShown(main, "rallanex_loading"));
        show(main);

        // 5. Sign in from the home tab's login row (member reader01). The WebView loads nothing
        //    under Robolectric, so this does its part: it sends the login form of the page the app
        //    loaded with the member's name and password, and hands the redirect the server answers
        //    to the app's WebViewClient, as a WebView would.
        main.findViewById(main.getResources().getIdentifier("rallanex_login_layout", "id", main.getPackageName())).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        Activity login = startActivity(forLogin.intent);
        android.webkit.WebView webView = login.findViewById(login.getResources().getIdentifier("webView", "id", login.getPackageName()));
        String redirect = submitLoginForm(shadowOf(webView).getLastLoadedUrl(), "reader01", "secret");
        System.out.println("\n== " + login.getClass().getSimpleName() + " ==\n  the login page answers: " + redirect);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        settle(login::isFinishing);
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);

        // 6. The More tab greets the member by nickname.
        ((BottomNavigationBar) main.findViewById(main.getResources().getIdentifier("bottom_navigation_bar", "id", main.getPackageName()))).selectTab(3);
        settle(() -> true);
        show(main);

        // 7. Download the first book of the Bookshelf tab. The device's part: storage is allowed and
        //    has room (Robolectric reports none). Robolectric's DownloadManager fetches nothing, so
        //    this does its part: it fetches the URL the app handed to it into the request's
        //    destination and reports the result in the columns the app's progress query reads. The
        //    app then decrypts the package into its store, marks the book downloaded and notifies.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowStatFs.registerStats(com.ashokvarma.bottomnavigation.a_2.R, 2621440, 2621440, 2621440);
        ((BottomNavigationBar) main.findViewById(main.getResources().getIdentifier("bottom_navigation_bar", "id", main.getPackageName()))).selectTab(2);
        int shelfId = main.getResources().getIdentifier("bookshelf_recyclerView", "id", main.getPackageName());
        settle(() -> main.findViewById(shelfId) != null && ((ViewGroup) main.findViewById(shelfId)).getChildCount() > 0);
        ((ViewGroup) main.findViewById(shelfId)).getChildAt(0).performClick();
        java.util.Map.Entry<String, tw.rallanex.download.DownloadTask> download = tw.rallanex.download.DownloadTasks.tasks.entrySet().iterator().next();
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
                app.getSystemService(android.app.DownloadManager.class)).getRequest(download.getValue().getDownloadId()));
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(request.getUri().toString()).openConnection();
        File destination = new File(request.getDestination().getPath());
        if (http.getResponseCode() == 200) {
            Files.copy(http.getInputStream(), destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            request.setTotalSize(destination.length());
            request.setBytesSoFar(destination.length());
            request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        } else {
            request.setStatus(android.app.DownloadManager.STATUS_FAILED);
        }
        System.out.println("\n== DownloadManager ==\n  " + request.getUri() + " -> HTTP " + http.getResponseCode() + ", " + destination.length() + " bytes");
        settle(() -> tw.rallanex.sharedata.helper.PrefsHelper.getInstance(app).getPrefs("TimeStamp").contains(download.getKey()));
        android.app.Notification notification = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(1);
        System.out.println("\n== Notification ==\n  " + (notification == null ? "(none)" : notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        show(main);

        // 8. The PDF book (third on the shelf): downloaded as above, then opened from the shelf;
        //    turn a page, then the first page's media window: download a track (the host fetches
        //    it and broadcasts the completion), play it (the player's host knows it lasts 3 s and
        //    runs the clock to its end), stream another (the host reports the stream prepared).
        ViewGroup shelf = main.findViewById(shelfId);
        shelf.getChildAt(2).performClick();
        completeDownload(app, tw.rallanex.download.DownloadTasks.tasks.get("10000003").getDownloadId());
        settle(() -> tw.rallanex.sharedata.helper.PrefsHelper.getInstance(app).getPrefs("TimeStamp").contains("10000003"));
        shelf.getChildAt(2).performClick();
        Activity reader = startActivity(shadowOf(main).getNextStartedActivity());
        show(reader);
        reader.findViewById(id(reader, "mupdf_page_right")).performClick();
        show(reader);
        reader.findViewById(id(reader, "mupdf_page_left")).performClick();
        reader.findViewById(id(reader, "mupdf_page_media")).performClick();
        settle(() -> true);
        View window = shadowOf(app).getLatestPopupWindow().getContentView();
        ViewGroup tracks = window.findViewById(id(reader, "media_list"));
        showWindow(window);
        tracks.getChildAt(0).findViewById(id(reader, "but_media_download")).performClick();
        settle(() -> !com.artifex.mupdfdemo.MuPDFActivity.downloadIdList.isEmpty());
        completeDownload(app, com.artifex.mupdfdemo.MuPDFActivity.downloadIdList.get(0));
        settle(() -> com.artifex.mupdfdemo.MuPDFActivity.downloadIdList.isEmpty());
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, -1));
        showWindow(window);
        tracks.getChildAt(0).findViewById(id(reader, "but_media_onlineplay")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        showWindow(window);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        tracks.getChildAt(1).findViewById(id(reader, "but_media_onlineplay")).performClick();
        shadowOf(((com.artifex.mupdfdemo.MuPDFActivity) reader).getMediaPlayer()).invokePreparedListener();
        showWindow(window);

        // 9. The EPUB/DB book 10000001, downloaded in step 7 (now second on the shelf, which lists
        //    the downloaded books newest first), opened from the shelf; the renderer's part (see
        //    render()); then a swipe to the next page.
        shelf.getChildAt(1).performClick();
        tw.rallanex.epub.activitys.ReaderDbBookActivity dbReader = (tw.rallanex.epub.activitys.ReaderDbBookActivity) startActivity(shadowOf(main).getNextStartedActivity());
        render(dbReader);
        showPage(dbReader);
        android.support.v4.view.ViewPager pager = dbReader.findViewById(id(dbReader, "pager"));
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        render(dbReader);
        showPage(dbReader);
    }

    private org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL answered;

    /**
     * The renderer's part, as WebView runs no script under Robolectric: for each page the reader
     * loads into its hidden WebView, calls the page-width bridge as the page's script would, with
     * the width of mainDbBook's columns that the chapter's text fills (lines of the column at the
     * page's font size, 1.45em high, an image four lines). Then waits for the chapter's pages.
     */
    private void render(tw.rallanex.epub.activitys.ReaderDbBookActivity reader) throws InterruptedException {
        android.webkit.WebView measure = reader.findViewById(id(reader, "dbbook_webView"));
        float column = tw.rallanex.epub.ReaderSettings.columnWidth;
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(measure).getLastLoadDataWithBaseURL() != null && shadowOf(measure).getLastLoadDataWithBaseURL() != answered) {
            answered = shadowOf(measure).getLastLoadDataWithBaseURL();
            java.util.regex.Matcher script = java.util.regex.Pattern.compile("scrollWidth, (\\d+), ([0-9.]+)\\)").matcher(answered.data);
            java.util.regex.Matcher font = java.util.regex.Pattern.compile("\\.content\\s*\\{\\s*font-size: (\\d+)px").matcher(answered.data);
            script.find();
            font.find();
            int size = Integer.parseInt(font.group(1));
            org.jsoup.nodes.Element text = org.jsoup.Jsoup.parse(answered.data).getElementById("mainDbBook");
            int lines = 4 * text.select("img").size();
            for (org.jsoup.nodes.Element paragraph : text.select("p")) {
                lines += 1 + paragraph.text().length() / (int) ((column - 40) / size);
            }
            int perColumn = (int) ((tw.rallanex.epub.ReaderSettings.pageHeight - 60) / (size * 1.45f));
            reader.getContentWidthForPages(String.valueOf(Math.max(1, (lines + perColumn - 1) / perColumn) * Math.round(column)),
                    Integer.parseInt(script.group(1)), Float.parseFloat(script.group(2)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle(() -> reader.findViewById(id(reader, "dbbook_textView_pageNum")).getVisibility() == View.GONE);
    }

    /** Prints the reader's screen, then the text of the pager's page on screen (its WebView's page). */
    private static void showPage(Activity reader) {
        show(reader);
        ViewGroup pager = reader.findViewById(id(reader, "pager"));
        for (int i = 0; i < pager.getChildCount(); i++) {
            View item = pager.getChildAt(i);
            if (item.getLeft() == pager.getScrollX()) {
                android.webkit.WebView page = item.findViewById(id(reader, "webView_vp_book_db"));
                org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL html = page == null ? null : shadowOf(page).getLastLoadDataWithBaseURL();
                System.out.println("  page: " + (html == null ? "(the cover image)" : org.jsoup.Jsoup.parse(html.data).getElementById("mainDbBook").text()));
            }
        }
    }

    /**
     * The host's part for a download the app queued with the DownloadManager: fetches its URL into
     * the request's destination, reports it complete, serves the file at the downloaded file's URI
     * and broadcasts the completion.
     */
    private static void completeDownload(Application app, long id) throws java.io.IOException {
        android.app.DownloadManager manager = app.getSystemService(android.app.DownloadManager.class);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File destination = new File(request.getDestination().getPath());
        try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        request.setTotalSize(destination.length());
        request.setBytesSoFar(destination.length());
        request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        System.out.println("\n== DownloadManager ==\n  " + request.getUri() + " -> " + destination.length() + " bytes");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(manager.getUriForDownloadedFile(id), () -> {
            try {
                return new java.io.FileInputStream(destination);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Prints a popup window's texts (its list laid out again, so that its rows are bound). */
    private static void showWindow(View content) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = content.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        System.out.println("\n== media window ==");
        show(content);
    }

    /** The host's part for the login WebView: posts the form (no redirect following); returns the redirect or null. */
    private static String submitLoginForm(String page, String name, String password) throws java.io.IOException {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(page.substring(0, page.indexOf('?'))).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (java.io.OutputStream out = post.getOutputStream()) {
            out.write(("redirect=" + java.net.URLEncoder.encode("tw.BOOKS-APP://Account", "UTF-8")
                    + "&login=" + name + "&password=" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String location = post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
        post.disconnect();
        return location;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The host's part: creates, starts and resumes the activity an intent names. */
    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper (network answers, background-task results) until the condition holds. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                System.out.println("(did not settle within 20 s)");
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isShown(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Prints the activity, then every text on screen in layout order, named by its view id. */
    private static void show(Activity activity) {
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        show(root);
    }

    private static void show(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof BottomNavigationBar) {
            BottomNavigationBar bar = (BottomNavigationBar) view;
            List<String> tabs = new ArrayList<>();
            collectTexts(bar, tabs);
            int selected = bar.getCurrentSelectedPosition();
            if (selected >= 0 && selected < tabs.size()) {
                tabs.set(selected, "[" + tabs.get(selected) + "]");
            }
            System.out.println("  tabs: " + String.join("  ", tabs));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + name(view) + ": " + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                show(group.getChildAt(i));
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            if (view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return view.getClass().getSimpleName();
        }
    }
}
