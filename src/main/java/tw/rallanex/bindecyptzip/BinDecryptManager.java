/*
 * Runs each book package on its own worker thread. decryptAndStore turns the .bin into a zip with
 * a key built from the pid by the inherited helpers, unpacks each entry into tmpDir, stores it
 * through fileAdapter and waits for the store to finish. It then deletes both the package and the
 * zip. The DownloadState bookkeeping, the chaining to the next queued book and the completion
 * broadcast are all posted back to the main thread.
 */
package tw.rallanex.bindecyptzip;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.util.PathUtils;

/**
 * 下載完成的書籍封包 (<pid>.bin) 解密成 zip、解壓進加密書庫 SharedCore.fileAdapter（資源路徑 <pid>/...），
 * 完成後把書從 DownloadState.pendingBookIds 移除、接著解下一本 pendingBooks，並廣播
 * "binDecrypt_completed"（extra "ebook"）。一次只解一本，在背景執行緒進行。
 */
public final class BinDecryptManager extends BinDecrypt {
    private static final String TAG = BinDecryptManager.class.getSimpleName();
    private static BinDecryptManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BinDecryptManager() {
    }

    /**
     * Synchronized, so threads that race on the first call still get the same instance.
     */
    public static synchronized BinDecryptManager getInstance() {
        if (instance == null) {
            instance = new BinDecryptManager();
        }
        return instance;
    }

    public void startDecrypt(final Context context, final BookItem book) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because it blocks on every store future.
                final boolean stored = decryptAndStore(book.getBookId());
                // The queues are shared with YaimmReceiver, which runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The finished book leaves the pending set, and the next queued book
                        // starts before the broadcast is sent, whether or not this one succeeded.
                        DownloadState.pendingBookIds.remove(book.getBookId());
                        BookItem next = DownloadState.pendingBooks.poll();
                        if (next != null) {
                            startDecrypt(context, next);
                        }
                        // A package that could not be unpacked is not reported, so the book is not
                        // marked downloaded.
                        if (stored) {
                            Intent intent = new Intent("binDecrypt_completed");
                            intent.putExtra("ebook", book);
                            context.sendBroadcast(intent);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private boolean decryptAndStore(String pid) {
        // DownloadRequester saved it under getExternalStoragePublicDirectory(getDownloadPath()).
        File bin = new File(Environment.getExternalStoragePublicDirectory(PathUtils.getDownloadPath()),
                PathUtils.downloadFileName(pid + ".bin"));
        // The pid passes through the inherited helpers in this order: prependCheckDigit, then
        // padBookNumber, then decodeSerial.
        File zip = decryptToZip(bin, decodeSerial(padBookNumber(prependCheckDigit(pid))));
        boolean stored = false;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped; mkdirs below creates the folders from each file's
                // own path.
                if (entry.isDirectory()) continue;
                // Unpacked where the store looks for a file still being encrypted: SharedCore.tmpDir/<pid>/...
                File file = new File(com.ashokvarma.bottomnavigation.SharedCore.tmpDir, entry.getName());
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the entry, which ends the copy loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // get() waits for each store, so entries are stored one after another, and a
                // failed store surfaces here as an ExecutionException.
                com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.storeFile(file, entry.getName(), true).get();
            }
            // Set only after every entry has been stored. Any exception leaves it false, so no
            // completion broadcast is sent.
            stored = true;
        } catch (IOException | InterruptedException | java.util.concurrent.ExecutionException e) {
            Log.e(TAG, "Unpack " + pid + " failed", e);
        } finally {
            // Both files are deleted whether the unpack succeeded or failed.
            FileUtils.deleteQuietly(bin);
            FileUtils.deleteQuietly(zip);
        }
        return stored;
    }
}
