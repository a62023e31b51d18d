/*
 * Exercises ReaderDbBookActivity on books from the stub server: setUp fetches and decrypts two
 * books into the store as the download path would, and open builds the reader from BookOpener's
 * intent. WebView lays nothing out under Robolectric, so render stands in for the page
 * measurement: it reads each page the reader loads into its hidden WebView, estimates the page's
 * columns, and answers through getContentWidthForPages until no new page is loaded. Page turns,
 * link taps, menu actions and spinner changes all end in render, so the pages are ready before
 * anything is asserted. chapter() returns an index into sectionTitles, so 2 is 第一章 春雨.
 */
package tw.rallanex.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.SharedCore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.rallanex.bindecyptzip.BinDecryptManager;
import tw.rallanex.epub.activitys.ReaderDbBookActivity;
import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.sharedata.view.RallanexWebViewActivity;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.receiver.YaimmReceiver;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.util.BookOpener;
import tw.rallanex.yaimmreader.util.PathUtils;

/**
 * The EPUB/DB reader on books of the book server, downloaded and stored as the download path does,
 * opened as BookOpener opens them. 10000001 (3 chapters, may be translated): sectionTitles are
 * 書封, 目次, 第一章 春雨 (2 pages), 第二章 市場 (1 page, an outside link), 第三章 歸途 (1 page).
 * 10000002 may not be translated.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /** The arguments of the script the reader puts into the page it measures. */
    private static final Pattern SCRIPT = Pattern.compile("scrollWidth, (\\d+), ([0-9.]+)\\)");
    /**
     * Captures the body font size in pixels from the page's .content rule; columns uses it to
     * estimate the length and height of a line.
     */
    private static final Pattern FONT = Pattern.compile("\\.content\\s*\\{\\s*font-size: (\\d+)px");

    private Application app;
    private ActivityController<ReaderDbBookActivity> controller;
    private ReaderDbBookActivity reader;
    /**
     * The last measurement load answered; it outlives each render call, so the same load is never
     * answered twice, and meeting it again ends the loop.
     */
    private ShadowWebView.LoadDataWithBaseURL answered;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        TestServer.reset();
        // Both books are stored once per test, before any reader opens.
        download("10000001");
        download("10000002");
    }

    @After
    public void tearDown() {
        // Null when a test has already destroyed its reader and cleared the field.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestServer.stop();
    }

    @Test
    public void opensOnTheCoverThenTheContentsWhoseLinkOpensItsChapter() throws Exception {
        open("10000001");
        assertEquals("春日小記", text(R.id.dbbook_textView_title));
        // The cover page's first child is an image whose drawable must hold a decoded bitmap.
        ImageView cover = (ImageView) ((ViewGroup) shownItem()).getChildAt(0);
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());

        turnTo(1);
        // The contents page lists three links, one per chapter; link 1 is 第二章 市場.
        Elements links = Jsoup.parse(shown()).select("#mainDbBook a");
        assertEquals(3, links.size());
        assertEquals("第二章 市場", links.get(1).text());

        tapLink(links.get(1).attr("href"));
        // Following that link shows index 3, the chapter with that title.
        assertEquals(3, chapter());
        assertTrue(shown().contains("市場裡的攤販們高聲叫賣"));
    }

    @Test
    public void turnsPagesAcrossChaptersAndOffersTheEndOfTheBook() throws Exception {
        open("10000001");
        turnTo(1);
        turnTo(2); // past the contents: chapter 2 from its start
        assertEquals(2, chapter());
        assertEquals("1 / 2", text(R.id.dbbook_textView_pageInCh));
        turnTo(2);
        assertEquals("2 / 2", text(R.id.dbbook_textView_pageInCh));
        turnTo(3);
        assertEquals(3, chapter());
        assertEquals("1 / 1", text(R.id.dbbook_textView_pageInCh));
        turnTo(0); // back: chapter 2 at its end
        assertEquals(2, chapter());
        assertEquals("2 / 2", text(R.id.dbbook_textView_pageInCh));

        // From index 2, one forward turn leads to 3 and another to 4, the last chapter.
        turnTo(3);
        turnTo(2);
        assertEquals(4, chapter());
        turnTo(2); // past the last page of the book
        // Turning past the last page shows a dialog with reader_last_page_msg instead of a page.
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        assertEquals(app.getString(R.string.reader_last_page_msg), ((TextView) end.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void chapterListAndSeekBarJumpToAChapter() throws Exception {
        open("10000001");
        menu(R.id.acbtn_reader_chapter);
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.Chapter_RecyclerView);
        // settle idles the looper until all three chapter rows are bound.
        settle(() -> rows.getChildCount() == 3);
        View last = rows.getChildAt(2);
        assertEquals("第三章 歸途", ((TextView) last.findViewById(R.id.ChapterTitle_text)).getText().toString());
        // Tapping a row closes the list and loads that chapter, index 4.
        last.performClick();
        render();
        assertFalse(list.isShowing());
        assertEquals(4, chapter());
        assertTrue(shown().contains("天邊出現一道淡淡的彩虹"));

        SeekBar seek = reader.findViewById(R.id.dbbook_seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // While the thumb is held, moving it only shows the title at index 3 in
        // dbbook_textView_pageNum; the chapter is checked only after release and render.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(3);
        assertEquals("第二章 市場", text(R.id.dbbook_textView_pageNum));
        drag.onStopTrackingTouch(seek);
        render();
        assertEquals(3, chapter());
    }

    @Test
    public void bookmarkIsAddedListedJumpedToAndDeletedFromTheList() throws Exception {
        open("10000001");
        turnTo(1);
        turnTo(2);
        turnTo(2); // chapter 2, page 2 of 2
        // Adds a bookmark for the page shown; the bookmark image is its sign on that page.
        menu(R.id.acbtn_reader_bookmark_ops);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.image_bookmark).getVisibility());

        turnTo(3); // chapter 3
        // The new page has no bookmark, so the image hides.
        assertEquals(View.GONE, reader.findViewById(R.id.image_bookmark).getVisibility());
        View row = bookmarkRows().getChildAt(0);
        // The percentage is the page over the chapter's pages: page 2 of 2 gives 100.0%.
        assertEquals("第一章 春雨 (100.0%)", ((TextView) row.findViewById(R.id.reader_bm_title)).getText().toString());
        row.performClick();
        render();
        assertEquals(2, chapter());
        assertEquals("2 / 2", text(R.id.dbbook_textView_pageInCh));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.image_bookmark).getVisibility());

        RecyclerView rows = bookmarkRows();
        // A long press offers actions, and list item 0 deletes.
        rows.getChildAt(0).performLongClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, 0, 0); // item 0: delete
        idle();
        // rows is the same RecyclerView taken before the deletion, so its adapter shows the
        // change.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, reader.findViewById(R.id.image_bookmark).getVisibility());
        // With no bookmark left on the page, the menu item's numeric shortcut is 'b' again.
        assertEquals('b', toolbarMenu().findItem(R.id.acbtn_reader_bookmark_ops).getNumericShortcut());
    }

    @Test
    public void aSwipeIntoAChapterLaidOutBeforeKeepsItsPositionAndBookmark() throws Exception {
        open("10000001");
        turnTo(1);
        turnTo(2); // chapter 2, laid out now
        turnTo(0); // back: the contents, laid out before
        turnTo(2); // chapter 2 again, page 1 of 2
        // Bookmarks page 1 of 2 of a chapter reached by swiping back into it; the reopening below
        // checks that both the page and the bookmark return.
        menu(R.id.acbtn_reader_bookmark_ops);
        // The activity goes through the full lifecycle, so the reader built next finds the last
        // position.
        controller.pause().stop().destroy();
        open("10000001");
        assertEquals(2, chapter());
        assertEquals("1 / 2", text(R.id.dbbook_textView_pageInCh));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.image_bookmark).getVisibility());
        turnTo(2);
        View row = bookmarkRows().getChildAt(0);
        // Page 1 of 2 gives 50.0%.
        assertEquals("第一章 春雨 (50.0%)", ((TextView) row.findViewById(R.id.reader_bm_title)).getText().toString());
        row.performClick();
        render();
        assertEquals("1 / 2", text(R.id.dbbook_textView_pageInCh));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.image_bookmark).getVisibility());
    }

    @Test
    public void fontSizeFamilyAndThemeChangeThePageAndStayAfterReopening() throws Exception {
        open("10000001");
        turnTo(1);
        turnTo(2);
        // The defaults before any change: 18px text and a 568px page height in the page's markup.
        assertTrue(shown().contains("font-size: 18px"));
        assertTrue(shown().contains("height:568px;"));
        // Kept to check that this first build's database is closed after the rebuilds.
        Object built = ReflectionHelpers.getField(reader, "chapterProvider");
        menu(R.id.acbtn_reader_setting);
        Dialog settings = ShadowDialog.getLatestDialog();
        idle(); // the spinners' listeners are attached two posts later
        // Each selection rebuilds the pages, and select renders them before the next selection.
        select(settings, R.id.spinner_dbbook_setting_fontsize, 4);
        select(settings, R.id.spinner_dbbook_setting_fontfami, 1);
        select(settings, R.id.spinner_dbbook_setting_theme, 3);
        assertPageSettings();
        // Each change rebuilt the reader; the book database of the first build is closed.
        assertFalse(ReflectionHelpers.<SQLiteDatabase>getField(built, "database").isOpen());

        controller.pause().stop().destroy();
        // Reopening shows that the settings stayed.
        open("10000001");
        assertPageSettings();
    }

    @Test
    public void translationConvertsTheBookThatAllowsItAndIsHiddenForTheOther() throws Exception {
        open("10000001");
        // 10000001 allows translation, so the item shows; choosing it converts the title and the
        // chapter names.
        assertTrue(toolbarMenu().findItem(R.id.acbtn_translate).isVisible());
        menu(R.id.acbtn_translate);
        render();
        assertEquals("春日小记", text(R.id.dbbook_textView_title));
        turnTo(1);
        assertTrue(shown().contains("第二章 市场"));
        controller.pause().stop().destroy();

        open("10000002");
        // 10000002 does not allow it: the item is hidden and the text stays as stored.
        assertFalse(toolbarMenu().findItem(R.id.acbtn_translate).isVisible());
        assertEquals("海邊的燈塔", text(R.id.dbbook_textView_title));
        turnTo(1);
        assertTrue(shown().contains("第一章 燈塔守護人"));
    }

    @Test
    public void reopeningReturnsToTheLastPageAlsoFromTheHomeTabsRecentCard() throws Exception {
        open("10000001");
        turnTo(1);
        turnTo(2);
        turnTo(2);
        // The last page shown was index 2, page 2 of 2.
        controller.pause().stop().destroy();
        open("10000001");
        assertEquals(2, chapter());
        assertEquals("2 / 2", text(R.id.dbbook_textView_pageInCh));
        controller.pause().stop().destroy();
        // Cleared so tearDown does not end the destroyed reader again; it is set once more when
        // the recent card opens the reader.
        controller = null;

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recent card on the home tab appears once its view exists; its title is the book read
        // last.
        settle(() -> main.findViewById(R.id.recent_book_title) != null);
        assertEquals("春日小記", ((TextView) main.findViewById(R.id.recent_book_title)).getText().toString());
        main.findViewById(R.id.recent_book_read_btn).performClick();
        // The card's button only starts an intent; the reader is built from that intent to check
        // that it lands on the same page.
        Intent again = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(ReaderDbBookActivity.class, again).setup();
        reader = controller.get();
        render();
        assertEquals(2, chapter());
        assertEquals("2 / 2", text(R.id.dbbook_textView_pageInCh));
    }

    @Test
    public void anOutsideLinkGoesToTheExternalLinkHandler() throws Exception {
        open("10000001");
        turnTo(1);
        // This link is followed first; the page shown afterwards holds the outside link as its
        // first anchor.
        tapLink("http://go.2/3");
        String href = Jsoup.parse(shown()).select("#mainDbBook a").first().attr("href");
        assertEquals("http://example.com/market", href);
        tapLink(href);
        // An outside link asks where to open it.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // open in the app
        idle();
        // The in-app choice starts RallanexWebViewActivity with the link as its data.
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(RallanexWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(href, web.getDataString());
    }

    @Test
    public void aBookWithoutContentEndsInTheOpenErrorDialog() throws Exception {
        // A database with an empty Content table, stored as 10000009/db/10000009.db in the same
        // layout as a downloaded book.
        File db = new File(app.getCacheDir(), "10000009.db");
        SQLiteDatabase.openOrCreateDatabase(db, null).execSQL("CREATE TABLE Content (chap TEXT, type TEXT, text TEXT)");
        SharedCore.fileAdapter.storeFile(db, "10000009/db/10000009.db", true).get();
        controller = Robolectric.buildActivity(ReaderDbBookActivity.class,
                BookOpener.getInstance().buildBookIntent(app, "10000009")).setup();
        reader = controller.get();
        // The error dialog is already up after setup, so the book fails to open while the activity
        // starts.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.reader_open_error_msg), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the error finishes the reader.
        assertTrue(reader.isFinishing());
    }

    // ---- the download path, as far as the host does not do it ----

    /**
     * A book of reader01's shelf fetched where DownloadManager saves it for DownloadRequester, then
     * unpacked into the store by BinDecryptManager; YaimmReceiver, which the main screen registers,
     * marks it downloaded.
     */
    private void download(String pid) throws Exception {
        // The signed-in user that the download requests are made for.
        AppState.cuid = "A0000001";
        // Registers the receiver that the main screen registers, so the decrypt's completion
        // broadcast marks the book as downloaded.
        app.registerReceiver(YaimmReceiver.getInstance(), new IntentFilter("binDecrypt_completed"));
        // encodedPid takes the value SharedCore.coverUrl gives, used as it stands in the download
        // URL below.
        BookItem book = new BookItem.Builder(pid).encodedPid(SharedCore.coverUrl(pid)).format("epub").redownload("").build();
        // The .bin goes where DownloadManager would save it, in the public directory named by
        // PathUtils.getDownloadPath.
        File bin = new File(Environment.getExternalStoragePublicDirectory(PathUtils.getDownloadPath()), pid + ".bin");
        bin.getParentFile().mkdirs();
        try (InputStream in = new URL(PathUtils.buildDownloadUrl(pid, book.getEncodedPid())).openStream()) {
            // REPLACE_EXISTING lets a .bin left by an earlier test be fetched again.
            Files.copy(in, bin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        BinDecryptManager.getInstance().startDecrypt(app, book);
        // The TimeStamp entry appears once the receiver has handled the completion, so open can
        // follow at once.
        settle(() -> PrefsHelper.getInstance(app).getPrefs("TimeStamp").contains(pid));
    }

    // ---- the reader ----

    private void open(String pid) throws Exception {
        Intent intent = BookOpener.getInstance().buildBookIntent(app, pid);
        // BookOpener must choose the DB reader for these EPUB books; otherwise the test fails
        // here.
        assertEquals(ReaderDbBookActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ReaderDbBookActivity.class, intent).setup();
        reader = controller.get();
        // The first page is measured before the test reads the screen.
        render();
    }

    /**
     * The renderer's part, which WebView does not do under Robolectric: for each page the reader
     * loads into its hidden WebView, the page's script reports the width of mainDbBook, whose
     * columns the chapter's text fills. Then waits for the pages of the chapter shown.
     */
    private void render() throws Exception {
        WebView measure = reader.findViewById(R.id.dbbook_webView);
        while (true) {
            // Runs what the reader posted, which may load the next page to measure.
            idle();
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(measure).getLastLoadDataWithBaseURL();
            // No load yet, or only the one already answered: nothing is left to measure.
            if (page == null || page == answered) {
                break;
            }
            answered = page;
            Matcher script = SCRIPT.matcher(page.data);
            assertTrue(script.find());
            // The reported width is the estimated columns times the rounded column width; for
            // example, 3 columns at a width of 300.4 gives 900. The script's integer and decimal
            // arguments pass through unchanged.
            reader.getContentWidthForPages(String.valueOf(columns(page.data) * Math.round(ReaderSettings.columnWidth)),
                    Integer.parseInt(script.group(1)), Float.parseFloat(script.group(2)));
        }
        // Returns only once dbbook_textView_pageNum is gone, so a seek preview shown earlier has
        // ended too.
        settle(() -> reader.findViewById(R.id.dbbook_textView_pageNum).getVisibility() == View.GONE);
    }

    /** Columns of the page height the text takes: lines of (column - margins) / font size, 1.45em high; an image about four lines. */
    private static int columns(String html) {
        Matcher font = FONT.matcher(html);
        assertTrue(font.find());
        int size = Integer.parseInt(font.group(1));
        Document doc = Jsoup.parse(html);
        // Characters per line: the column width less 40 for margins, divided by the font size.
        int perLine = (int) ((ReaderSettings.columnWidth - 40) / size);
        // Each image counts as four lines.
        int lines = 4 * doc.select("#mainDbBook img").size();
        for (Element paragraph : doc.select("#mainDbBook p")) {
            // A paragraph takes one line plus one for each full line of characters; at 20 per
            // line, 45 characters give 1 + 2 = 3.
            lines += 1 + paragraph.text().length() / perLine;
        }
        // Lines per column: the page height less 60, over 1.45 times the font size.
        int perColumn = (int) ((ReaderSettings.pageHeight - 60) / (size * 1.45f));
        // Rounds up: 25 lines at 12 per column give 3 columns; a page with no text still counts as
        // one.
        return Math.max(1, (lines + perColumn - 1) / perColumn);
    }

    private void turnTo(int position) throws Exception {
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(position, false); // a swipe, its scroll finished
        render();
    }

    /** A tap on a link: the page's WebView hands the URL to its client. */
    private void tapLink(String url) throws Exception {
        // The item on screen holds the WebView whose client handles taps.
        WebView page = shownItem().findViewById(R.id.webView_vp_book_db);
        // True means the reader handled the URL itself instead of letting the WebView load it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, url));
        render();
    }

    private void menu(int id) {
        // performIdentifierAction returns false when no item handles the id, which fails the test.
        assertTrue(toolbarMenu().performIdentifierAction(id, 0));
        idle();
    }

    private Menu toolbarMenu() {
        return ((Toolbar) reader.findViewById(R.id.epub_reader_toolbar)).getMenu();
    }

    private RecyclerView bookmarkRows() {
        // Opens the list dialog on every call; the wait needs at least one row, so it times out on
        // an empty list.
        menu(R.id.acbtn_reader_bookmark_list);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.list_reader_book_mark);
        settle(() -> rows.getChildCount() > 0);
        return rows;
    }

    private void select(Dialog settings, int spinner, int position) throws Exception {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
        render();
    }

    private void assertPageSettings() {
        // The selections 4, 1 and 3 on the three spinners give 26px, YaimmKaiti and a black
        // background.
        String page = shown();
        assertTrue(page.contains("font-size: 26px"));
        assertTrue(page.contains("font-family: YaimmKaiti"));
        assertTrue(page.contains("background-color:#000000"));
    }

    /** The pager's item on screen. */
    private View shownItem() {
        ViewPager pager = reader.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll is the one in view; the
            // neighbours the pager keeps sit a page width away.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** The HTML of the page on screen. */
    private String shown() {
        WebView page = shownItem().findViewById(R.id.webView_vp_book_db);
        // Waits until the page's WebView has been given its HTML.
        settle(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** The chapter shown: the seek bar follows it. */
    private int chapter() {
        return ((SeekBar) reader.findViewById(R.id.dbbook_seekBar)).getProgress();
    }

    private String text(int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 20 ms and runs what is due; later delayed posts need
        // more calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper (layout, background-task results, network answers) until the condition holds. */
    private static void settle(BooleanSupplier condition) {
        // The limit is 10 seconds of real time, because background threads and the stub server run
        // outside the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            idle();
            try {
                // The short real sleep lets those threads make progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
