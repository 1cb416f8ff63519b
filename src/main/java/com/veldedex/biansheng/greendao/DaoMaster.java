package com.veldedex.biansheng.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The schema of the favourites database: the tables of Avatar, BagData and WallPaperEntity, in the form
 * greenDAO generates.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AvatarDao.createTable(db, ifNotExists);
        BagDataDao.createTable(db, ifNotExists);
        WallPaperEntityDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AvatarDao.class);
        registerDaoClass(BagDataDao.class);
        registerDaoClass(WallPaperEntityDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Opens the database file; the tables are created when the file is new. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
