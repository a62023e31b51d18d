/*
 * Drives the book info screen opened from the home tab against a running book server. setUp resets
 * shared state, starts the server and launches the app to MainActivity, and tearDown stops the
 * server. Each test taps a book by title through open, which walks the home RecyclerView for the
 * title view, clicks its parent and builds EbookInfoActivity from the intent the tap started. The
 * large-screen qualifier keeps every book of a strip laid out, so find can reach it, and shelf
 * state is checked by reading the server's shelf API directly.
 */
package tw.rallanex.yaimmreader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;

/** The book info screen, opened from the home tab, on the book server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp") // every book of a home strip on screen
public class EbookInfoTest {
    /**
     * The main activity started in setUp; open searches its home list.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        TestServer.start();
        main = TestServer.startApp();
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port for the next test's start.
        TestServer.stop();
    }

    @Test
    public void tapOnAHomeBookShowsThatBook() {
        EbookInfoActivity info = open("海邊的燈塔");
        // ebookId is the id the tapped item's intent carried, checked against the book the server
        // lists under that title.
        assertEquals("10000002", info.ebookId);
        assertEquals("海邊的燈塔", ((TextView) info.findViewById(R.id.ebook_info_title)).getText().toString());
    }

    @Test
    public void saveToShelfAddsAFreeBookRefusesAPaidOneAndAsksSignedOutUsersToSignIn() throws Exception {
        EbookInfoActivity free = open("雪国の朝");
        free.getBookButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed out, the save button asks first, and confirming starts WebLoginActivity.
        assertEquals(WebLoginActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        // Writing LOGIN_CUID directly signs the user in without the web login; commit is
        // synchronous, so the next click already sees it.
        PrefsHelper.getInstance(free).getPrefs("YaimmPrefsFile").edit().putString("LOGIN_CUID", "A0000001").commit();
        free.getBookButton.performClick();
        // The snackbar field is set once the server has answered, which ends the wait.
        TestServer.idleUntil(() -> free.snackbar != null);
        assertEquals(View.GONE, free.getBookButton.getVisibility());
        // shelf reads the server's own record, so the check does not rest on what the app shows.
        assertTrue(shelf().contains("30000001"));

        EbookInfoActivity paid = open("咖啡時光 第12期");
        paid.getBookButton.performClick();
        TestServer.idleUntil(() -> paid.snackbar != null);
        // The paid book gets the refusal text and its button stays visible.
        assertEquals("此書需購買後才能加入書櫃", ((TextView) paid.snackbar.getView()
                .findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(View.VISIBLE, paid.getBookButton.getVisibility());
        assertFalse(shelf().contains("20000003"));
    }

    @Test
    public void shareMakesTheShareIntentWithTitleAndLink() {
        EbookInfoActivity info = open("春日小記");
        info.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a newline, then the book page link carrying the book's
        // pid.
        assertEquals("春日小記\nhttps://www.books.example/sing.html?pid=10000001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the book with that title on the home tab and builds the info screen it asks for. */
    private EbookInfoActivity open(String title) {
        View book = find(main.findViewById(R.id.rallanex_booktype_recyclerview), title);
        ((View) book.getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EbookInfoActivity.class, intent).setup().get();
    }

    private static View find(View view, String title) {
        // Short-circuit evaluation means only views with the ebookTitle_text id are cast to
        // TextView.
        if (view.getId() == R.id.ebookTitle_text && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when the title is not in the subtree; open would then throw on getParent.
        return null;
    }

    /** reader01's shelf as the server holds it. */
    private static String shelf() throws Exception {
        // Fetches the shelf for cuid A0000001 as raw text; callers look for a book id in it with
        // contains.
        try (InputStream in = new URL("http://127.0.0.1:8765/api/ebook/EbookShelf.ashx?cuid=A0000001").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
