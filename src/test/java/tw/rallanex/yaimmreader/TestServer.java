package tw.rallanex.yaimmreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/** Test support: the book server stand-in on the port of api_base_url, and waiting for the main looper. */
public final class TestServer {
    private static BookServer server;

    private TestServer() {
    }

    /** Starts the server with a fresh state (shelves and logs as in the data folder). */
    public static BookServer start() throws Exception {
        stop();
        System.setProperty("bookserver.state", Files.createTempDirectory("bookserver").toString());
        server = BookServer.start(8765, new File("stubs/server/data"));
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
