/*
 * Serves stored resources to other components as read-only file descriptors under the
 * tw.rallanex.provider.file authority. openFile accepts paths of the form number/pdf/name or
 * number/db/name. It rebuilds the resource path from the URI segments, asks SharedCore.fileAdapter
 * for the cached file and blocks until that file is ready. getType maps the same paths to a MIME
 * type by extension, and insert, query, update and delete throw UnsupportedOperationException.
 */
package tw.rallanex.files;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.ashokvarma.bottomnavigation.SharedCore;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.Future;

public class FileProvider extends ContentProvider {
    public static final String AUTHORITY = "tw.rallanex.provider.file";
    /**
     * The code given to the constructor is what the root node matches; the resource paths are
     * added in the constructor.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(Codes.ROOT);
    private static final String TAG = FileProvider.class.getName();

    class Codes {
        public static final int ROOT = 1;
        public static final int FILE_PDF = 2;
        public static final int FILE_DB = 3;

        private Codes() {
        }
    }

    public FileProvider() {
        // # matches one numeric segment and * matches one segment of any text, so the path
        // 42/pdf/a.pdf yields FILE_PDF.
        sUriMatcher.addURI(AUTHORITY, "#/pdf/*", Codes.FILE_PDF);
        sUriMatcher.addURI(AUTHORITY, "#/db/*", Codes.FILE_DB);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (sUriMatcher.match(uri)) {
            case Codes.FILE_PDF:
            case Codes.FILE_DB: {
                // The extension is taken from the URI text, so 42/pdf/a.pdf gives "pdf"; with no
                // extension the type stays null.
                String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (ext.length() > 0) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                }
                break;
            }

            default: {
                break;
            }
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here: every openFile call fetches its resource through
        // SharedCore.fileAdapter.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        switch (sUriMatcher.match(uri)) {
            case Codes.FILE_PDF:
            case Codes.FILE_DB: {
                List<String> segments = uri.getPathSegments();
                // The segments [42, pdf, a.pdf] join to "42/pdf/a.pdf", the same form
                // FileAdapter.getResourcePath produces and the storage keys use.
                String resPath = Joiner.on(File.separator).skipNulls()
                        .join(segments.iterator());
                Log.d(TAG, "Request resource path: " + resPath);

                Future<File> fileFuture = SharedCore.fileAdapter.getFile(resPath);
                Log.e("fileFuture", "fileFuture" + fileFuture);

                try{
                    // Blocks the caller until the storing worker has produced the decrypted or
                    // copied cache file.
                    File file = fileFuture.get();
                    Log.e("file", "file" + file);
                    // The descriptor is read-only whatever mode was requested.
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }catch(Exception e) {
                    Log.e(TAG,"openFile FileAdapter throws error");
                    e.printStackTrace();
                    throw new FileNotFoundException();
                }

            }

            default: {
                // URIs outside the two patterns, including the root, are rejected.
                Log.e(TAG, "Unrecognized Uri: " + uri.toString());
                throw new FileNotFoundException();
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
