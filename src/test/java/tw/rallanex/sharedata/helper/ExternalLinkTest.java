/*
 * Checks the choice dialog ExternalLinkHandler shows for a web link: the negative button with the
 * remember box ticked opens the link in RallanexWebViewActivity and keeps that choice, while the
 * positive button starts the system browser and keeps nothing. The tests read the dialog through
 * ShadowDialog.getLatestDialog and the started activities through the reader activity's shadow.
 */
package tw.rallanex.sharedata.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.rallanex.sharedata.view.RallanexWebViewActivity;
import tw.rallanex.yaimmreader.R;

@RunWith(RobolectricTestRunner.class)
public class ExternalLinkTest {
    /**
     * The link every test opens; both the WebView and the browser intent are checked against it.
     */
    private static final String URL = "https://www.example.com/page.html";

    /** A reader hands a link to ExternalLinkHandler with itself as the context. */
    private final AppCompatActivity reader = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private AlertDialog openLink() {
        new ExternalLinkHandler(reader, URL).openUrl();
        // The dialog is read right after openUrl returns, without idling, so openUrl must have
        // shown it by then.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A dialog button hands its click on through the main looper. */
    private static void click(View button) {
        button.performClick();
        // Without idling, the click's posted handler would not yet have run when the test looks
        // for started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inAppChoiceIsRememberedAndOpensTheWebPage() {
        AlertDialog dialog = openLink();
        // Ticking remember_checkbox before the button is what makes the in-app choice stick.
        dialog.findViewById(R.id.remember_checkbox).performClick();
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(RallanexWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Building the web activity from the captured intent checks that the URL travels in it and
        // reaches the WebView.
        RallanexWebViewActivity page = Robolectric.buildActivity(RallanexWebViewActivity.class, intent).setup().get();
        assertEquals(URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // remembered: the next link opens in the app without asking
        ShadowDialog.reset();
        new ExternalLinkHandler(reader, URL).openUrl();
        // reset cleared the last dialog, so a null here proves the second openUrl showed none.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(RallanexWebViewActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserChoiceOpensTheBrowserAndAsksAgain() {
        click(openLink().getButton(DialogInterface.BUTTON_POSITIVE));

        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
        // The browser path leaves the external-url-action preference unset, so the next link asks
        // again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(reader).contains("external-url-action"));
    }
}
