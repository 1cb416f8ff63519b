/*
 * Maps BagData emoji to rows of the BAG_DATA table and back for greenDAO. createTable builds the
 * table and a unique index on ID_STR; bindValues fills statement parameters 1 to 5 from the
 * entity, and readEntity reads the same five columns back from a cursor, starting at the given
 * offset. The Property ordinals, the SQL column order, the bind indexes (ordinal plus one) and the
 * cursor offsets all follow one sequence, so adding or moving a column means changing all four
 * places. After an insert, updateKeyAfterInsert stores the new row id on the entity, which getKey
 * and hasKey then return.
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
 * DAO of the favourite emoji (table BAG_DATA), in the form greenDAO generates (see WallPaperEntityDao).
 */
public class BagDataDao extends AbstractDao<BagData, Long> {

    public static final String TABLENAME = "BAG_DATA";

    /**
     * Properties of entity BagData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes this the primary key. The column is named "index" in lower case and
         * is always double-quoted in this class's SQL.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "index");
        public final static Property IdStr = new Property(1, String.class, "idStr", false, "ID_STR");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property StaticCover = new Property(3, String.class, "staticCover", false, "STATIC_COVER");
        /**
         * This property is a primitive boolean, so the column is NOT NULL and is written on every
         * bind, never skipped.
         */
        public final static Property FlagIsAd = new Property(4, boolean.class, "flagIsAd", false, "FLAG_IS_AD");
    }

    public BagDataDao(DaoConfig config) {
        super(config);
    }

    public BagDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on the index, so with ifNotExists both statements
        // pass quietly on a database that already has them.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows. Together with the unique
        // ID_STR index, saving an emoji whose idStr is already stored deletes the old row and
        // inserts one with a higher id. For example, an emoji at index 2, saved again when 8 is
        // the highest id ever used, moves to index 9.
        db.execSQL("CREATE TABLE " + constraint + "\"BAG_DATA\" (" + //
                "\"index\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"ID_STR\" TEXT," + // 1: idStr
                "\"COVER\" TEXT," + // 2: cover
                "\"STATIC_COVER\" TEXT," + // 3: staticCover
                "\"FLAG_IS_AD\" INTEGER NOT NULL );"); // 4: flagIsAd
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_BAG_DATA_ID_STR ON \"BAG_DATA\"" +
                " (\"ID_STR\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BAG_DATA\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BagData entity) {
        // Cleared parameters become NULL. Without this, a reused statement would carry the last
        // entity's cover or staticCover into a row whose field is null.
        stmt.clearBindings();

        Long index = entity.getIndex();
        // Leaving the index unbound makes it NULL, and SQLite then picks the next row id for the
        // insert.
        if (index != null) {
            stmt.bindLong(1, index);
        }

        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }

        String staticCover = entity.getStaticCover();
        if (staticCover != null) {
            stmt.bindString(4, staticCover);
        }
        stmt.bindLong(5, entity.getFlagIsAd() ? 1L : 0L);
    }

    /**
     * This body must match the DatabaseStatement overload exactly, because greenDAO calls
     * whichever fits the statement it holds.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BagData entity) {
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }

        String staticCover = entity.getStaticCover();
        if (staticCover != null) {
            stmt.bindString(4, staticCover);
        }
        stmt.bindLong(5, entity.getFlagIsAd() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset plus 0 holds the key. It reads as null for a row without one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BagData readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in property order; any non-zero value in the last
        // column reads as true.
        return new BagData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idStr
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // staticCover
                cursor.getShort(offset + 4) != 0 // flagIsAd
        );
    }

    /**
     * This refreshes an existing instance in place, reading the same five columns as the
     * constructor form above.
     */
    @Override
    public void readEntity(Cursor cursor, BagData entity, int offset) {
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStaticCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFlagIsAd(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(BagData entity, long rowId) {
        // After this, the entity carries its row id, so a following delete or update by key
        // reaches the right row.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BagData entity) {
        // A null entity yields a null key here. hasKey, however, dereferences its argument, so it
        // needs a non-null entity.
        if (entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BagData entity) {
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
