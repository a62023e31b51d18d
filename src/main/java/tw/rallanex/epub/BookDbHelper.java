/*
 * Opens a book's SQLite file read-only from a path resolved through SharedCore's file adapter,
 * instead of letting SQLiteOpenHelper create or upgrade a database, so onCreate and onUpgrade stay
 * empty. Call open() before getDatabase(), which returns null until open() succeeds; close()
 * releases that handle and then the helper.
 */
package tw.rallanex.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ashokvarma.bottomnavigation.SharedCore;

import java.io.File;

final public class BookDbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	/**
	 * Static, so it holds the file resolved by the most recent dbFileExists() call on any
	 * instance.
	 */
	private static File dbFile;
	private String bookId;

	public BookDbHelper(Context context, String bookId) {
		super(context, bookId, null, 1);
		this.bookId = bookId;
	}

	private boolean dbFileExists() {
		// Path is bookId/db/bookId.db; for bookId "b7" that is b7/db/b7.db.
		String path = SharedCore.joinPath(new String[]{bookId, "db", bookId + ".db"});
		boolean exists = false;
		try {
			dbFile = SharedCore.fileAdapter.getFile(path).get();
			Log.v("dbFile", dbFile + "   " + dbFile.exists());
			exists = dbFile.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	public final boolean open() {
		if (dbFileExists()) {
			// Opened read-only without localized collators; the handle stays in database until
			// close().
			database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(),
					null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
							| SQLiteDatabase.OPEN_READONLY);
			// Returns true only when the file exists and a handle was obtained.
			return (database != null);
		}
		return false;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public final SQLiteDatabase getDatabase() {
		return database;
	}

	@Override
	public final synchronized void close() {
		if (database != null)
			database.close();
		// Closes the directly opened handle first, because the superclass only manages databases
		// it opened itself.
		super.close();
	}
}
