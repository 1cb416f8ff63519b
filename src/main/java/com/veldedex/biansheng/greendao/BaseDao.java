package com.veldedex.biansheng.greendao;

import android.content.Context;

import com.veldedex.biansheng.constant.GlobalConst;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * The favourites of one entity type. Every manager shares one session on the database GlobalConst.DB_NAME.
 * Each entity has a unique idStr, so an item is stored at most once.
 */
public abstract class BaseDao<T> {
    private static DaoSession session;

    protected DaoSession daoSession;

    public BaseDao(Context context) {
        daoSession = session(context);
    }

    private static synchronized DaoSession session(Context context) {
        if (session == null) {
            session = new DaoMaster(new DaoMaster.OpenHelper(context, GlobalConst.DB_NAME).getWritableDb()).newSession();
        }
        return session;
    }

    /** Stores the item; an item already stored under the same idStr is replaced (and so becomes the newest). */
    public void insertObject(T object) {
        daoSession.insertOrReplace(object);
    }

    /** Removes the stored item with this item's idStr, if any. */
    @SuppressWarnings("unchecked")
    public void deleteObject(final T object) {
        final AbstractDao<T, ?> dao = (AbstractDao<T, ?>) daoSession.getDao(object.getClass());
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // An item from a server list has no row key. Writing it first replaces the row with its
                // idStr and puts that row's key on the item, so the delete by key below finds it.
                dao.insertOrReplace(object);
                dao.delete(object);
            }
        });
    }

    /** Every stored item, oldest first. */
    public List<T> QueryAll(Class<T> clazz) {
        return daoSession.loadAll(clazz);
    }
}
