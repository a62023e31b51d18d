// Stand-in for SnappyDB's com.snappydb.DBFactory (the real library needs Android-device native code):
// opens the file-backed JVM store of com.snappydb.DB.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    private DBFactory() {
    }

    /** Opens (creating if needed) the store in files/snappydb/<name>/ of the app. */
    public static DB open(Context context, String name) throws SnappydbException {
        return new DB(new File(new File(context.getFilesDir(), "snappydb"), name));
    }
}
