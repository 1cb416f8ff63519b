/*
 * Keeps the application Context and creates an AvatarManager, a BagManager and a WallPaperManager
 * on first request, handing back the same instance afterwards. init must run before any getter,
 * because each manager is built from DaoUtils.context.
 */
package com.veldedex.biansheng.greendao;

import android.content.Context;

public class DaoUtils {
    public static Context context;
    private static AvatarManager avatarManager;
    private static BagManager bagManager;
    private static WallPaperManager wallPaperManager;

    public static void init(Context context) {
        // The application Context is kept instead of the caller's, so the static field does not
        // hold an Activity.
        DaoUtils.context = context.getApplicationContext();
    }

    public static AvatarManager getAvatarManager() {
        if(avatarManager == null){
            avatarManager = new AvatarManager(DaoUtils.context);
        }
        return avatarManager;
    }

    public static BagManager getBagManager() {
        if(bagManager == null){
            bagManager = new BagManager(DaoUtils.context);
        }
        return bagManager;
    }
    public static WallPaperManager getWallPaperManager() {
        if(wallPaperManager == null){
            wallPaperManager = new WallPaperManager(DaoUtils.context);
        }
        return wallPaperManager;
    }

}
