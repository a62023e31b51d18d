package tw.rallanex;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encrypts and decrypts files with the native cryptoJNI library, one buffer at a time: the same
 * call does both.
 */
public class NativeHandler {
    private final static String className = NativeHandler.class.getName();

    static {
        // The library must be loaded before any nativeCrypto call, so loading happens when the
        // class is first used.
        System.loadLibrary("cryptoJNI");
        Log.w("Native", "Native");
    }

    private native byte[] nativeCrypto(byte[] content, String key);

    public final void cryptFile(File srcPath, File destPath, String key) throws IOException {
        FileOutputStream outStream = null;
        FileInputStream srcStream = null;
        try {
            srcStream = new FileInputStream(srcPath);
            outStream = new FileOutputStream(destPath);

            // Read in chunks of at most 1 MiB.
            int available = srcStream.available();
            // Caps the buffer size: a 300 KiB file gets a 300 KiB buffer, and anything larger gets
            // 1048576 bytes.
            if (available> 1 * 1024 * 1024) {
                available = 1*1024*1024;
            }

            Log.d(className, "srcStream.available(): " + available);

            byte[] buffer = new byte[available];
            int size = 0;
            while ((size = srcStream.read(buffer)) > 0) { // an empty file gives a zero-length buffer, which reads 0
                Log.w(className, "srcDecrypt: " + size);
                byte[] output = nativeCrypto(buffer, key);
                // Only the first size bytes of the result are written, so a short final read gives
                // a short final chunk.
                outStream.write(output, 0, size);
            }

            outStream.flush();
        } finally {
            // Both streams are closed here, even when a read, write or native call throws.
            if (srcStream != null)
                srcStream.close();
            if (outStream != null)
                outStream.close();
        }
    }
}
