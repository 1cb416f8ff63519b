package com.veldedex.biansheng.greendao;

import android.content.Context;

import java.util.List;

public class AvatarManager extends BaseDao<Avatar> {

    public AvatarManager(Context context) {
        super(context);
    }

    /**
     * The stored avatars with this idStr, or null when there is none.
     */
    public List<Avatar> findByIdStr(String idStr) {
        List<Avatar> list = daoSession.getAvatarDao().queryBuilder()
                .where(AvatarDao.Properties.IdStr.eq(idStr)).list();
        return list.isEmpty() ? null : list;
    }
}
