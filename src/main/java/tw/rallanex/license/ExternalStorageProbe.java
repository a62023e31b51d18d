/*
 * Reports local books by whether a fixed hidden entry exists directly under the external storage
 * root; ProbeRegistry stores it under key 44.
 */
package tw.rallanex.license;

import android.os.Environment;

import java.io.File;

public class ExternalStorageProbe implements StorageProbe {
    static {
        ExternalStorageProbe.class.getName();
    }
    @Override
    public final boolean hasLocalBooks() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".TAAZEeBook" ).exists();
    }
}
