/*
 * Moves Encrypt objects in and out of the single-column ENCRYPT table through greenDAO's
 * AbstractDao hooks. With only the id column, every row is just a key. Inserting an Encrypt with a
 * null id creates a new row and writes its id back, and reading a row yields an Encrypt carrying
 * that id. The session goes to the base class only, since Encrypt has no relation to resolve.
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
 * DAO for table "ENCRYPT". Written by hand in the style greenDAO 3.2.2 generates.
 */
public class EncryptDao extends AbstractDao<Encrypt, Long> {

    public static final String TABLENAME = "ENCRYPT";

    /**
     * Properties of entity Encrypt.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public EncryptDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The only column is the autoincrement key, so SQLite numbers the rows itself and does not
        // reuse the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"ENCRYPT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENCRYPT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Encrypt entity) {
        // Clears the reused statement so that a null id stays NULL and SQLite picks the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Encrypt entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Encrypt readEntity(Cursor cursor, int offset) {
        // Column 0 is the key; a NULL cell becomes a null id.
        Encrypt entity = new Encrypt( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Encrypt entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(Encrypt entity, long rowId) {
        // Copies the new rowid onto the object; for example, the first insert into a newly created
        // table sets the id to 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Encrypt entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Encrypt entity) {
        // True once the object carries a row id, whether that came from an insert or a load.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
