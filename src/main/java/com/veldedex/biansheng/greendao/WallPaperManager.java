package com.veldedex.biansheng.greendao;

import android.content.Context;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Adds a lookup by idStr to BaseDao for wallpaper entities, using the daoSession it inherits.
 */
public class WallPaperManager extends BaseDao<WallPaperEntity> {

    public WallPaperManager(Context context) {
        super(context);
    }

    /**
     * 根据idStr查询
     */
    public List<WallPaperEntity> findByIdStr(String idStr) {
        // Returns the matching rows, or null instead of an empty list when none match. The unique
        // index allows at most one match for a non-null idStr.
        QueryBuilder<WallPaperEntity> qb = daoSession.getWallPaperEntityDao().queryBuilder();
        qb.where(WallPaperEntityDao.Properties.IdStr.eq(idStr));
        if (qb.list().size() > 0) {
            return qb.list();
        }
        return null;
    }

}
