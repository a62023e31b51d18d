// Stand-in for SnappyDB's com.snappydb.SnappydbException (the real library needs Android-device native
// code): thrown by every DB operation that fails.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
