package com.veldedex.biansheng.greendao;

import android.content.Context;

import java.util.List;

public class BagManager extends BaseDao<BagData> {

    public BagManager(Context context) {
        super(context);
    }

    /**
     * The stored emoji with this idStr, or null when there is none.
     */
    public List<BagData> findByIdStr(String idStr) {
        List<BagData> list = daoSession.getBagDataDao().queryBuilder()
                .where(BagDataDao.Properties.IdStr.eq(idStr)).list();
        return list.isEmpty() ? null : list;
    }
}
