/*
 * Bridges Java file descriptors to a native library that is loaded when the class initialises.
 * newBufferEntity reads the integer descriptor from a FileDescriptor by reflection and passes it
 * to native code, which returns a long handle. That handle is then given to getDirectBuffer to
 * obtain a ByteBuffer and to destroyBufferEntity to release it.
 */
package tw.rallanex.files;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

public class FileMapper {
    static {
        System.loadLibrary("jniFileMapper");
    }

    private static final Class FD_CLASS = FileDescriptor.class;
    private static final String FD_FIELD_NAME = "descriptor";
    /**
     * Looked up and made accessible on first use, then reused by later calls.
     */
    private static Field mFdField = null;

    private static native void nativeDestroyBuffer(long entity);
    private static native ByteBuffer nativeGetDirectBuffer(long entity);
    private static native long nativeNewManagedBuffer(int fd);

    public static void destroyBufferEntity(long entity) {
        nativeDestroyBuffer(entity);
    }

    public static ByteBuffer getDirectBuffer(long entity) {
        return nativeGetDirectBuffer(entity);
    }

    private static int getNumFd(FileDescriptor fd) {
        // Stays -1 if the field cannot be found or read, and that -1 is what reaches native code.
        int nfd = -1;
        try {
            if (null == mFdField) {
                mFdField = FD_CLASS.getDeclaredField(FD_FIELD_NAME);
                mFdField.setAccessible(true);
            }

            nfd = mFdField.getInt(fd);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return nfd;
    }

    public static long newBufferEntity(FileDescriptor fd) {
        return FileMapper.nativeNewManagedBuffer(getNumFd(fd));
    }
}
