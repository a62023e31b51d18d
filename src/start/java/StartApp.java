/*
 * A Robolectric test that starts the launcher activity, waits until it is finishing, starts the
 * activity it asked for, and waits until the view with id rallanex_loading is no longer shown.
 * settle drives the main looper in short steps under a time limit. show measures the window and
 * walks its view tree depth first, printing texts and the tab labels with the selected tab in
 * brackets.
 */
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
 * manifest's launcher activity, and prints what the splash screen and then the main screen's home
 * tab show once they have settled. Robolectric does not carry out an activity's startActivity, so
 * this does the host's part: it builds the activity that the splash screen asks for. Nothing else
 * is done in the app's place.
 *
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp") // wide enough that each book strip shows all its books
public class StartApp {
    /**
     * Kept in a field so stopServer can stop it after the test, even when the test throws.
     */
    private BookServer server;

    @Test
    public void start() throws Exception {
        // 1. The book server, on the port of the app's api_base_url.
        System.setProperty("bookserver.state", Files.createTempDirectory("bookserver").toString());
        // The state directory property is set before start; the data path is resolved against the
        // working directory.
        server = BookServer.start(8765, new File("stubs/server/data"));

        // 2. The launcher activity, as the home screen of a device would start it.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = startActivity(launch);
        show(splash);

        // 3. The splash screen opens the main screen when its preload requests have answered.
        settle(splash::isFinishing);
        // getNextStartedActivity returns the intent the splash screen recorded, and startActivity
        // turns it into a live activity.
        Activity main = startActivity(shadowOf(splash).getNextStartedActivity());

        // 4. The home tab: settled when its loading circle is gone.
        settle(() -> !isShown(main, "rallanex_loading"));
        show(main);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The host's part: creates, starts and resumes the activity an intent names. */
    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name from the intent's component, so the intent must be explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in order.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper (network answers, background-task results) until the condition holds. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds of wall-clock time; on timeout it prints a note and returns without
        // failing, so the output shows whatever state was reached.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                System.out.println("(did not settle within 20 s)");
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads post their results before the next idle.
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isShown(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        // A missing view counts as not shown, so settling waits only while the loading view exists
        // and is visible.
        return view != null && view.isShown();
    }

    /** Prints the activity, then every text on screen in layout order, named by its view id. */
    private static void show(Activity activity) {
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at the decor view's current size brings the tree up to date
        // before it is walked.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        show(root);
    }

    private static void show(View view) {
        // isShown also checks ancestors, so a hidden subtree is skipped in one step.
        if (!view.isShown()) {
            return;
        }
        // The navigation bar prints as one line of labels instead of being descended into; labels
        // A, B and C with position 1 selected print as A  [B]  C.
        if (view instanceof BottomNavigationBar) {
            BottomNavigationBar bar = (BottomNavigationBar) view;
            List<String> tabs = new ArrayList<>();
            collectTexts(bar, tabs);
            int selected = bar.getCurrentSelectedPosition();
            // The bounds check skips the brackets when nothing is selected or fewer labels than
            // tabs were found.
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
            // A view without an id, or whose id has no resource entry, is named by its class.
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return view.getClass().getSimpleName();
        }
    }
}
