/*
 * Maps Avatar objects to rows of the AVATAR table and back for greenDAO. createTable builds the
 * table and a unique index on ID_STR; bindValues writes the four fields into statement parameters
 * 1 to 4, and readEntity reads them back from cursor columns starting at the given offset. The
 * Property ordinals, the column order in createTable, the bind indexes (ordinal plus one) and the
 * cursor offsets all follow one order, so a change to one must be made in all of them. After an
 * insert, updateKeyAfterInsert writes the new row id into the entity, and getKey and hasKey then
 * report it.
 */
package com.veldedex.biansheng.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of the favourite avatars (table AVATAR), in the form greenDAO generates (see WallPaperEntityDao).
 */
public class AvatarDao extends AbstractDao<Avatar, Long> {

    public static final String TABLENAME = "AVATAR";

    /**
     * Properties of entity Avatar.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this as the primary key. Its column is the lower-case name "index",
         * which the SQL in this class always writes in double quotes.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "index");
        public final static Property IdStr = new Property(1, String.class, "idStr", false, "ID_STR");
        public final static Property Thumb = new Property(2, String.class, "thumb", false, "THUMB");
        /**
         * The field is a primitive boolean, so the column is NOT NULL and is bound on every write.
         */
        public final static Property FlagIsAd = new Property(3, boolean.class, "flagIsAd", false, "FLAG_IS_AD");
    }

    public AvatarDao(DaoConfig config) {
        super(config);
    }

    public AvatarDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, both the table and its index take IF NOT EXISTS, so the call does
        // nothing on a database that already has them.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite never hands out a row id again, even after a delete. When
        // insertOrReplace meets an existing ID_STR through the unique index, the old row is
        // removed and the new row gets a higher id. For example, an avatar stored at index 3,
        // saved again when 5 is the highest id ever used, comes back at index 6.
        db.execSQL("CREATE TABLE " + constraint + "\"AVATAR\" (" + //
                "\"index\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"ID_STR\" TEXT," + // 1: idStr
                "\"THUMB\" TEXT," + // 2: thumb
                "\"FLAG_IS_AD\" INTEGER NOT NULL );"); // 3: flagIsAd
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AVATAR_ID_STR ON \"AVATAR\"" +
                " (\"ID_STR\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AVATAR\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Avatar entity) {
        // The statement can be reused, so any parameter left unbound below would otherwise keep
        // the previous entity's value. Clearing first turns every skipped parameter into NULL.
        stmt.clearBindings();

        Long index = entity.getIndex();
        // A null index stays unbound, so it is NULL, and SQLite then assigns the next row id.
        if (index != null) {
            stmt.bindLong(1, index);
        }

        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(3, thumb);
        }
        stmt.bindLong(4, entity.getFlagIsAd() ? 1L : 0L);
    }

    /**
     * This has the same body as the DatabaseStatement overload. The two must stay identical,
     * because greenDAO chooses one by the statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Avatar entity) {
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(3, thumb);
        }
        stmt.bindLong(4, entity.getFlagIsAd() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. It reads as null when the row has none.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Avatar readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor. The flag column reads as
        // true for any non-zero value.
        return new Avatar( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idStr
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumb
                cursor.getShort(offset + 3) != 0 // flagIsAd
        );
    }

    /**
     * This fills an existing instance in the same column order, instead of creating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, Avatar entity, int offset) {
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumb(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFlagIsAd(cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Avatar entity, long rowId) {
        // Once the key is set here, hasKey returns true and later updates or deletes find the row.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Avatar entity) {
        // A null entity gives a null key. hasKey below, by contrast, needs a non-null entity.
        if (entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Avatar entity) {
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
