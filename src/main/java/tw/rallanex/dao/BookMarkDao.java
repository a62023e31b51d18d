/*
 * Maps BookMark objects to rows of BOOK_MARK and back through greenDAO's AbstractDao, which calls
 * these hooks during inserts, loads and updates. The column at position n in Properties is read at
 * cursor offset+n and bound as statement parameter n+1, so createTable, bindValues and both
 * readEntity methods must keep the same order. Entities this DAO loads or inserts are attached to
 * the session, which their lazy summary lookup needs.
 */
package tw.rallanex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_MARK". Written by hand in the style greenDAO 3.2.2 generates.
 */
public class BookMarkDao extends AbstractDao<BookMark, Long> {

    public static final String TABLENAME = "BOOK_MARK";

    /**
     * Properties of entity BookMark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are the column positions used below; for example Progress has ordinal 4, is
         * read at offset+4 and is bound as parameter 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, long.class, "bookId", false, "BOOK_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Index = new Property(3, int.class, "index", false, "INDEX");
        public final static Property Progress = new Property(4, int.class, "progress", false, "PROGRESS");
        public final static Property UserDefinedName = new Property(5, String.class, "userDefinedName", false, "USER_DEFINED_NAME");
        public final static Property SummaryId = new Property(6, Long.class, "summaryId", false, "SUMMARY_ID");
    }

    private DaoSession daoSession;

    public BookMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INDEX is an SQL keyword, which is one reason every column name is quoted. AUTOINCREMENT
        // keeps SQLite from reusing the id of a deleted row. SUMMARY_ID is a plain integer with no
        // foreign key.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_MARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 1: bookId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"INDEX\" INTEGER NOT NULL ," + // 3: index
                "\"PROGRESS\" INTEGER NOT NULL ," + // 4: progress
                "\"USER_DEFINED_NAME\" TEXT," + // 5: userDefinedName
                "\"SUMMARY_ID\" INTEGER);"); // 6: summaryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_MARK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookMark entity) {
        // The statement is reused across entities, and clearing it first means a skipped null
        // field binds NULL rather than a value left from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next rowid and
        // updateKeyAfterInsert copies it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBookId());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getIndex());
        stmt.bindLong(5, entity.getProgress());

        String userDefinedName = entity.getUserDefinedName();
        if (userDefinedName != null) {
            stmt.bindString(6, userDefinedName);
        }

        Long summaryId = entity.getSummaryId();
        if (summaryId != null) {
            stmt.bindLong(7, summaryId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookMark entity) {
        // The platform statement is wrapped so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(BookMark entity) {
        super.attachEntity(entity);
        // Without the session, BookMark.getEpubSummary throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookMark readEntity(Cursor cursor, int offset) {
        // Builds a new entity. The nullable columns are tested with isNull so they come back as
        // null; the NOT NULL columns are read directly.
        BookMark entity = new BookMark( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // bookId
                cursor.getInt(offset + 2), // type
                cursor.getInt(offset + 3), // index
                cursor.getInt(offset + 4), // progress
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userDefinedName
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // summaryId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookMark entity, int offset) {
        // Refills an existing instance in place, reading the columns in the same order as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setIndex(cursor.getInt(offset + 3));
        entity.setProgress(cursor.getInt(offset + 4));
        entity.setUserDefinedName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSummaryId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(BookMark entity, long rowId) {
        // Stores the id that SQLite assigned, so the object can later be updated or deleted by its
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookMark entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookMark entity) {
        // Reports whether the entity carries a row id; getKey returns that id, or null when the
        // entity itself is null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
