/*
 * Sets up one session's DAOs from the master's per-DAO configs. Each config is cloned and given an
 * identity scope of the requested type; with IdentityScopeType.Session, loading the same row twice
 * in this session yields the same object. Each DAO is then registered under its entity class, so
 * the session-wide calls that BaseDao makes by entity class (insertOrReplace, loadAll, getDao)
 * reach the right table.
 */
package com.veldedex.biansheng.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database connection (made by DaoMaster.newSession), in the form greenDAO generates.
 */
public class DaoSession extends AbstractDaoSession {

    private final AvatarDao avatarDao;
    private final BagDataDao bagDataDao;
    private final WallPaperEntityDao wallPaperEntityDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope rather than sharing one with other
        // sessions from the same master.
        DaoConfig avatarDaoConfig = daoConfigMap.get(AvatarDao.class).clone();
        avatarDaoConfig.initIdentityScope(type);
        DaoConfig bagDataDaoConfig = daoConfigMap.get(BagDataDao.class).clone();
        bagDataDaoConfig.initIdentityScope(type);
        DaoConfig wallPaperEntityDaoConfig = daoConfigMap.get(WallPaperEntityDao.class).clone();
        wallPaperEntityDaoConfig.initIdentityScope(type);

        avatarDao = new AvatarDao(avatarDaoConfig, this);
        bagDataDao = new BagDataDao(bagDataDaoConfig, this);
        wallPaperEntityDao = new WallPaperEntityDao(wallPaperEntityDaoConfig, this);

        // This mapping lets the session pick a DAO from an object's class alone.
        registerDao(Avatar.class, avatarDao);
        registerDao(BagData.class, bagDataDao);
        registerDao(WallPaperEntity.class, wallPaperEntityDao);
    }

    public AvatarDao getAvatarDao() {
        return avatarDao;
    }

    public BagDataDao getBagDataDao() {
        return bagDataDao;
    }

    public WallPaperEntityDao getWallPaperEntityDao() {
        return wallPaperEntityDao;
    }
}
