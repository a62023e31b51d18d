/*
 * Plays out an app update under Robolectric. Each test sends a package-replaced broadcast: either
 * the current one through the application, or the older per-package one by hand. It then reads the
 * default preferences for the upgrade flag and the recorded old version. The flag depends on a
 * folder on external storage, whose name oldDataFolder reads from ExternalStorageProbe's class
 * file with ASM. The last test also starts the app, checks the bookshelf marks for a book already
 * in the store, and shows that a second start changes no marks.
 */
package tw.rallanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.SharedCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.rallanex.license.ExternalStorageProbe;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;

/**
 * An update of the app: the package-replaced broadcast reaches the receivers the manifest
 * registers, which flag the extra upgrade step when an older install's book data is on external
 * storage; the next start runs that step over the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp")
public class UpgradeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.reset();
        AppState.sortWay = 1; // bookshelf captions are titles
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
        // sortWay is static, so it is put back to 0 for later tests.
        AppState.sortWay = 0;
    }

    @Test
    public void packageReplacedFlagsTheUpgradeOnlyWithOldBookData() throws Exception {
        // With no old data folder yet, the broadcast must leave both keys unset.
        replaced(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        assertFalse(defaults().contains("need-extra-upgrade"));
        assertFalse(defaults().contains("old-version"));

        // mkdirs returning true also shows the folder was absent before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), oldDataFolder()).mkdirs());
        replaced(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        assertTrue(defaults().getBoolean("need-extra-upgrade", false));
        assertEquals(44, defaults().getInt("old-version", -1));
    }

    @Test
    public void theLegacyBroadcastCountsOnlyForThisPackage() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), oldDataFolder()).mkdirs());
        // Another package's replacement must not set the flag, even with the folder present.
        legacyReplaced("com.example.other");
        assertFalse(defaults().contains("need-extra-upgrade"));

        // The same action with this app's package in its data sets the flag.
        legacyReplaced(app.getPackageName());
        assertTrue(defaults().getBoolean("need-extra-upgrade", false));
    }

    @Test
    public void theNextStartMarksTheBooksAlreadyInTheStore() throws Exception {
        // 海邊的燈塔 (on reader01's shelf) as an older install left it: in the store, no marks.
        File plist = new File(SharedCore.tmpDir, "10000002/db/10000002.plist");
        plist.getParentFile().mkdirs();
        Files.write(plist.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // storeFile takes the temp file, and get() waits until the file is in the store.
        SharedCore.fileAdapter.storeFile(plist, "10000002/db/10000002.plist", true).get();
        PrefsHelper.getInstance(app).getPrefs("YaimmPrefsFile").edit()
                .putString("LOGIN_CUID", "A0000001").putString("LOGIN_NICKNAME", "小讀者").commit();
        assertTrue(new File(Environment.getExternalStorageDirectory(), oldDataFolder()).mkdirs());
        replaced(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // The broadcast alone marks nothing: the TimeStamp group still has no entry for this book.
        assertFalse(prefs("TimeStamp").contains("10000002"));

        MainActivity main = TestServer.startApp();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // Waits until the shelf shows 春日小記, which means the shelf has loaded.
        TestServer.idleUntil(() -> cell(main, "春日小記") != null);
        View lighthouse = cell(main, "海邊的燈塔");
        // The stored book gets the redownload alert in place of the download icon.
        assertEquals(View.GONE, lighthouse.findViewById(R.id.icon_download_image).getVisibility());
        assertEquals(View.VISIBLE, lighthouse.findViewById(R.id.icon_alert_redownload_image).getVisibility());
        // A book not in the store keeps its plain download icon.
        assertEquals(View.VISIBLE, cell(main, "春日小記").findViewById(R.id.icon_download_image).getVisibility());
        // The flag is cleared once the upgrade step has run.
        assertFalse(defaults().contains("need-extra-upgrade"));

        // Both groups' marks are gathered before and after a second start; if they are equal, the
        // step did not run again.
        Map<String, Object> marks = new HashMap<>(prefs("TimeStamp").getAll());
        marks.putAll(prefs("ReDownload").getAll());
        TestServer.startApp();
        Map<String, Object> again = new HashMap<>(prefs("TimeStamp").getAll());
        again.putAll(prefs("ReDownload").getAll());
        assertEquals(marks, again);
    }

    /** Sends the broadcast through the application context, as the platform hands it to the app. */
    private void replaced(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * PACKAGE_REPLACED for a package. Robolectric registers the manifest's receivers with their
     * actions only (the package scheme is dropped), so an intent with data matches none of them
     * through sendBroadcast: it goes to the receivers registered for that action directly.
     */
    private void legacyReplaced(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", packageName, null));
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            // Every receiver whose filter lists PACKAGE_REPLACED is called directly, whatever its
            // data filter, so the package check inside the receiver decides.
            if (registered.getIntentFilter().hasAction(intent.getAction())) {
                registered.getBroadcastReceiver().onReceive(app, intent);
            }
        }
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SharedPreferences prefs(String group) {
        return PrefsHelper.getInstance(app).getPrefs(group);
    }

    /** From the launcher: the splash screen, then the main screen it starts. */
    /** The bookshelf cell whose caption is the title, the list laid out on a large screen. */
    private static View cell(MainActivity main, String title) {
        RecyclerView shelf = main.findViewById(R.id.bookshelf_recyclerView);
        // Null while the shelf is not yet in the view tree, so idleUntil can keep polling on it.
        if (shelf == null) {
            return null;
        }
        // Exactly 1280 by 1600, matching the configured screen, so the grid lays out enough cells
        // to find both titles.
        shelf.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        shelf.layout(0, 0, 1280, 1600);
        for (int i = 0; i < shelf.getChildCount(); i++) {
            TextView caption = shelf.getChildAt(i).findViewById(R.id.bookshelf_bookTitle);
            if (caption != null && title.equals(caption.getText().toString())) {
                // The caption's parent is taken as the cell that holds the icons.
                return (View) caption.getParent();
            }
        }
        return null;
    }

    /** The folder name the probe checks, read from the probe's own code rather than restated here. */
    private static String oldDataFolder() throws Exception {
        List<String> constants = new ArrayList<>();
        // Reads the compiled class as a resource next to ExternalStorageProbe.
        try (InputStream in = ExternalStorageProbe.class.getResourceAsStream("ExternalStorageProbe.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    // Only hasLocalBooks is visited; every other method gets no visitor.
                    return !name.equals("hasLocalBooks") ? null : new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitLdcInsn(Object value) {
                            // Every constant the method loads is collected, and the cast requires
                            // each to be a string.
                            constants.add((String) value);
                        }
                    };
                }
            }, 0);
        }
        // The first constant loaded is taken as the folder name.
        return constants.get(0);
    }
}
