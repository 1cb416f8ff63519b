/*
 * Maps WallPaperEntity to the WALL_PAPER_ENTITY table for greenDAO. createTable and dropTable
 * manage the schema. bindValues writes an entity into statement parameters, readEntity rebuilds
 * one from a cursor, and updateKeyAfterInsert copies the new row id into index. Columns 0 to 7
 * must stay in the same order across Properties, the CREATE TABLE text, the one-based bind indexes
 * and the cursor offsets.
 */
package com.veldedex.biansheng.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WallPaperEntityDao extends AbstractDao<WallPaperEntity, Long> {

    public static final String TABLENAME = "WALL_PAPER_ENTITY";

    /**
     * Properties of entity WallPaperEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key column is named lowercase "index", unlike the others, and is always
         * quoted in SQL because INDEX is an SQL keyword.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "index");
        public final static Property IdStr = new Property(1, String.class, "idStr", false, "ID_STR");
        public final static Property Wp = new Property(2, String.class, "wp", false, "WP");
        public final static Property Atime = new Property(3, int.class, "atime", false, "ATIME");
        public final static Property Thumb = new Property(4, String.class, "thumb", false, "THUMB");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property Preview = new Property(6, String.class, "preview", false, "PREVIEW");
        /**
         * Booleans are stored as INTEGER 0 or 1.
         */
        public final static Property IsAdFlag = new Property(7, boolean.class, "isAdFlag", false, "IS_AD_FLAG");
    }


    public WallPaperEntityDao(DaoConfig config) {
        super(config);
    }
    
    public WallPaperEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The flag adds IF NOT EXISTS to both the table and the index statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ATIME and IS_AD_FLAG are NOT NULL because their fields are primitives that are always
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "\"WALL_PAPER_ENTITY\" (" + //
                "\"index\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"ID_STR\" TEXT," + // 1: idStr
                "\"WP\" TEXT," + // 2: wp
                "\"ATIME\" INTEGER NOT NULL ," + // 3: atime
                "\"THUMB\" TEXT," + // 4: thumb
                "\"IMG\" TEXT," + // 5: img
                "\"PREVIEW\" TEXT," + // 6: preview
                "\"IS_AD_FLAG\" INTEGER NOT NULL );"); // 7: isAdFlag
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_WALL_PAPER_ENTITY_ID_STR ON \"WALL_PAPER_ENTITY\"" +
                " (\"ID_STR\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WALL_PAPER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WallPaperEntity entity) {
        // Bindings are cleared first so that a null field left unbound becomes NULL instead of
        // keeping a value from the previous entity. Each bind index is the column number plus one.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        // A null index stays unbound, so AUTOINCREMENT assigns the key on insert.
        if (index != null) {
            stmt.bindLong(1, index);
        }
 
        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }
 
        String wp = entity.getWp();
        if (wp != null) {
            stmt.bindString(3, wp);
        }
        stmt.bindLong(4, entity.getAtime());
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(5, thumb);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
 
        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(7, preview);
        }
        // true is written as 1 and false as 0.
        stmt.bindLong(8, entity.getIsAdFlag() ? 1L: 0L);
    }

    /**
     * The same mapping for the Android statement type; both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WallPaperEntity entity) {
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
 
        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }
 
        String wp = entity.getWp();
        if (wp != null) {
            stmt.bindString(3, wp);
        }
        stmt.bindLong(4, entity.getAtime());
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(5, thumb);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
 
        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(7, preview);
        }
        stmt.bindLong(8, entity.getIsAdFlag() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 0; the offset lets the columns start later in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WallPaperEntity readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that NULL becomes null; atime is read
        // directly because it is NOT NULL.
        WallPaperEntity entity = new WallPaperEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idStr
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // wp
            cursor.getInt(offset + 3), // atime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumb
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // img
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // preview
            cursor.getShort(offset + 7) != 0 // isAdFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WallPaperEntity entity, int offset) {
        // Refreshes an existing instance in place, with the same column order as the constructor
        // above.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAtime(cursor.getInt(offset + 3));
        entity.setThumb(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPreview(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsAdFlag(cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WallPaperEntity entity, long rowId) {
        // In SQLite the rowid is the INTEGER PRIMARY KEY value, so writing it back makes hasKey
        // true after insert.
        entity.setIndex(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WallPaperEntity entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(WallPaperEntity entity) {
        // A null index means no key has been assigned yet.
        return entity.getIndex() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
