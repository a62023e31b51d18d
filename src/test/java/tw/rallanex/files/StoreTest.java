/*
 * Exercises the encrypted resource store in SharedCore.fileAdapter, the content provider that
 * serves it, and the decryption of downloaded book packages, all under Robolectric. Most tests
 * stage a plain file under SharedCore.tmpDir with write, hand it to storeFile under a resource
 * path, then compare what lands under SharedCore.storageDir with what getFile, the listings and
 * the provider give back. setUp calls TestServer.reset first, so every test starts from a freshly
 * initialised SharedCore and store rather than one left by an earlier test. The package test
 * starts the book server only long enough to download a .bin, then checks the decrypted zip
 * against the server's data folder.
 */
package tw.rallanex.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.ashokvarma.bottomnavigation.SharedCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tw.rallanex.bindecyptzip.BinDecrypt;
import tw.rallanex.yaimmreader.TestServer;
import tw.rallanex.yaimmreader.YaimmReaderApp;

/** The encrypted book store (SharedCore.fileAdapter), its content provider and the book package decryption. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The Robolectric application, fetched again before each test; the provider is reached through
     * its ContentResolver.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // reset reinitialises SharedCore against this application and clears static state, so it
        // must run after the application is fetched.
        TestServer.reset();
    }

    @Test
    public void theAppStartsWithTheStoreOpen() {
        assertTrue(app instanceof YaimmReaderApp);
        FileAdapter store = SharedCore.fileAdapter;
        // A non-null listing here shows the store is already open before any test has stored a
        // file.
        assertNotNull(store.listAllResources());
        SharedCore.init(app); // called again on every book open
        // assertSame fails if a repeated init replaces the adapter, which would drop the open
        // store on every book open.
        assertSame(store, SharedCore.fileAdapter);
    }

    @Test
    public void aStoredFileIsKeptEncryptedAndComesBackWhole() throws Exception {
        // Each line is 17 UTF-8 bytes (five CJK characters at 3 bytes each, a space and a
        // newline), so 200 repeats give 3400 bytes.
        byte[] content = "第一章 春日\n".repeat(200).getBytes(StandardCharsets.UTF_8);
        String resPath = "10000009/db/10000009.db";
        // storeFile returns a future; get() blocks until the store reports the outcome as a
        // Boolean.
        assertTrue(SharedCore.fileAdapter.storeFile(write(resPath, content), resPath, true).get());

        byte[] kept = Files.readAllBytes(new File(SharedCore.storageDir, resPath).toPath());
        assertEquals(content.length, kept.length);
        // Same length but different bytes: the kept copy is encrypted without changing its size,
        // and no plain copy is left under storageDir.
        assertFalse(java.util.Arrays.equals(content, kept));
        // getFile resolves to a readable File whose bytes equal the original content.
        assertArrayEquals(content, Files.readAllBytes(SharedCore.fileAdapter.getFile(resPath).get().toPath()));
        assertTrue(SharedCore.fileAdapter.isFileExist(resPath));
        // listResources filters by the book id that heads the path, so the entry appears both
        // there and in the full listing.
        assertTrue(SharedCore.fileAdapter.listResources("10000009").contains(resPath));
        assertTrue(SharedCore.fileAdapter.listAllResources().contains(resPath));

        // A restart of the store: its cache serves the file again.
        SharedCore.fileAdapter.CloseDB();
        // The old adapter's database is closed first, then a new FileAdapter on the same app must
        // still find and decrypt the earlier entry.
        SharedCore.fileAdapter = new FileAdapter(app);
        assertArrayEquals(content, Files.readAllBytes(SharedCore.fileAdapter.getFile(resPath).get().toPath()));

        assertTrue(SharedCore.fileAdapter.deleteFile(resPath).get());
        // After deleteFile every view agrees: not present, a null file from getFile, and no
        // listing entry.
        assertFalse(SharedCore.fileAdapter.isFileExist(resPath));
        assertNull(SharedCore.fileAdapter.getFile(resPath).get());
        assertFalse(SharedCore.fileAdapter.listAllResources().contains(resPath));
    }

    @Test
    public void theProviderOpensAStoredFileByItsContentUri() throws Exception {
        byte[] content = "%PDF-1.4 page".getBytes(StandardCharsets.US_ASCII);
        String resPath = "10000009/pdf/10000009.pdf";
        assertTrue(SharedCore.fileAdapter.storeFile(write(resPath, content), resPath, true).get());

        // The URI is the provider authority followed by the resource path, so its path maps
        // straight onto the store key.
        Uri uri = Uri.parse("content://" + FileProvider.AUTHORITY + "/" + resPath);
        // Reading through the ContentResolver means the provider must decrypt before serving;
        // try-with-resources closes the stream.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @Test
    public void aPackageEncryptedWithTheShippedKeyDecryptsToItsZip() throws Exception {
        // The server runs only for the download and is stopped in finally, so a failed read still
        // frees its port.
        TestServer.start();
        File bin = new File(app.getCacheDir(), "10000001.bin");
        // The URL is built from the api_base_url resource, so that string must point at the port
        // TestServer uses.
        try (InputStream in = new URL(app.getString(tw.rallanex.yaimmreader.R.string.api_base_url) + "api/ebook/DownloadBook.ashx?cuid=A0000001&pid=10000001&epid=x").openStream()) {
            Files.write(bin.toPath(), in.readAllBytes());
        } finally {
            TestServer.stop();
        }

        Map<String, byte[]> entries = new HashMap<>();
        // decryptToZip returns a zip file; each entry is read fully into the map under its entry
        // name.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new Package().decryptToZip(bin).toPath()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        File book = new File("stubs/server/data/books/10000001/db");
        assertEquals(book.list().length, entries.size());
        for (File file : book.listFiles()) {
            // The zip must hold exactly the files of the server's book folder, each named with the
            // 10000001/db/ prefix and with identical bytes.
            assertArrayEquals(Files.readAllBytes(file.toPath()), entries.get("10000001/db/" + file.getName()));
        }
    }

    @Test
    public void anEmptyFileIsStoredAndDecryptedWithoutHanging() throws Exception {
        String resPath = "10000009/db/empty.jpg";
        // Bounding get to ten seconds turns a hang on zero-length input into a TimeoutException
        // rather than a stuck test.
        assertTrue(SharedCore.fileAdapter.storeFile(write(resPath, new byte[0]), resPath, true).get(10, TimeUnit.SECONDS));
        assertEquals(0, SharedCore.fileAdapter.getFile(resPath).get(10, TimeUnit.SECONDS).length());

        File empty = File.createTempFile("empty", ".bin");
        // decryptToZip runs synchronously, so inTime moves it to another thread to bound it the
        // same way; an empty .bin must give an empty zip.
        File zip = inTime(() -> new Package().decryptToZip(empty));
        assertEquals(0, zip.length());
    }

    @Test
    public void aFileIsKeptUnderItsResourcePathAndALostCopyGivesNoFile() throws Exception {
        byte[] content = "%PDF-1.4 page".getBytes(StandardCharsets.US_ASCII);
        String resPath = "10000009/pdf/10000009.pdf";
        // The staged file's name differs from resPath, showing the entry is keyed by resPath and
        // not by where the source lay.
        assertTrue(SharedCore.fileAdapter.storeFile(write("10000009/pdf/download.tmp", content), resPath, true).get());
        assertArrayEquals(content, Files.readAllBytes(SharedCore.fileAdapter.getFile(resPath).get(10, TimeUnit.SECONDS).toPath()));

        // A stored copy lost from storage (cleared by the user) before it was ever read: no file.
        String lost = "10000009/db/10000009.jpg";
        assertTrue(SharedCore.fileAdapter.storeFile(write(lost, content), lost, true).get());
        // Deleting the encrypted copy directly under storageDir leaves the store's record of it,
        // yet getFile must then give null rather than fail.
        assertTrue(new File(SharedCore.storageDir, lost).delete());
        assertNull(SharedCore.fileAdapter.getFile(lost).get(10, TimeUnit.SECONDS));
    }

    /** Writes the file where the app puts an incoming resource: SharedCore.tmpDir/<resPath>. */
    private static File write(String resPath, byte[] content) throws Exception {
        // The file goes to tmpDir plus resPath; resPath holds subfolders, so the parent
        // directories are created first.
        File file = new File(SharedCore.tmpDir, resPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static <T> T inTime(Callable<T> call) throws Exception {
        // Runs the call on a new single-thread executor and waits at most ten seconds, throwing
        // TimeoutException past that.
        return Executors.newSingleThreadExecutor().submit(call).get(10, TimeUnit.SECONDS);
    }

    /** Reaches the protected decryption step the way its subclass BinDecryptManager does. */
    private static final class Package extends BinDecrypt {
        File decryptToZip(File bin) {
            // Forwards to the protected two-argument method with a fixed second argument.
            return decryptToZip(bin, "test");
        }
    }
}
