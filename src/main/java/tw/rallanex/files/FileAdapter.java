/*
 * Exposes resource storage to the app by handing every call to one FileAdapterCore built per
 * instance. Resources are addressed by a relative path such as "42/pdf/a.pdf", which
 * getResourcePath derives from an absolute file path. storeFile, getFile and deleteFile return
 * Futures that complete on the core's worker threads, while isFileExist and the list calls answer
 * at once from the database.
 */
package tw.rallanex.files;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

public class FileAdapter {
    private FileAdapterCore core;

    public FileAdapter(Context context) {
        Log.v("FileAdapter", "FileAdapter");
        core = new FileAdapterCore(context);
    }

    public static String getResourcePath(File file, long bookId) {
        // A numeric book id is matched as its decimal text, so 42 searches the path for "42".
        return getResourcePath(file, "" + bookId);
    }

    /**
     * Returns the absolute path from the first occurrence of bookId onward, e.g. "/x/42/pdf/a.pdf"
     * with "42" gives "42/pdf/a.pdf". If bookId does not occur, indexOf gives -1 and substring
     * throws.
     */
    public static String getResourcePath(File file, String bookId) {
        String filePath = file.getAbsolutePath();
        return filePath.substring(filePath.indexOf(bookId));
    }

    public void CloseDB() {
        core.CloseDB();
    }

    public Future<Boolean> deleteFile(String resPath) {
        return core.delete(resPath);
    }

    public Future<File> getFile(String resPath) {
        return core.get(resPath);
    }

    public boolean isFileExist(String resPath) {
        return core.exists(resPath);
    }

    public List<String> listAllResources() {
        return core.listResources(null);
    }

    public List<String> listResources(long prefix) {
        // The id is turned into decimal text, and matching is by plain prefix, so 4 lists both
        // "4/..." and "42/..." entries.
        return listResources("" + prefix);
    }

    public List<String> listResources(String prefix) {
        return core.listResources(prefix);
    }

    public Future<Boolean> storeFile(File file, String resPath, boolean encrypt) {
        return storeFile(file, resPath, encrypt, true);
    }

    public Future<Boolean> storeFile(File file, String resPath, boolean encrypt, boolean override) {
        return core.store(file, resPath);
    }
}
