package com.veldedex.biansheng.ui.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.greendao.Avatar;
import com.veldedex.biansheng.greendao.BagData;
import com.veldedex.biansheng.greendao.DaoUtils;
import com.veldedex.biansheng.greendao.WallPaperEntity;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.album.avatar.AvatarDetailsActivity;
import com.veldedex.biansheng.ui.album.emoji.EmojiDetailsActivity;
import com.veldedex.biansheng.ui.album.wallpaper.WallpaperDetailsActivity;
import com.veldedex.biansheng.ui.social.SocialTestSupport;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Album items as the server serves them, the detail screens opened on them, and the device set-up they need. */
public final class AlbumItems {
    public static final String EMOJI_APP = "com.emojifair.emoji", WALLPAPER_APP = "com.veldedex.hdwallpapers",
            AVATAR_APP = "com.ants.avatar";

    private AlbumItems() {
    }

    /** Storage permission granted, the given companion apps installed, no favourites stored. */
    public static Application device(String... installed) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        for (BagData b : DaoUtils.getBagManager().QueryAll(BagData.class)) DaoUtils.getBagManager().deleteObject(b);
        for (Avatar a : DaoUtils.getAvatarManager().QueryAll(Avatar.class)) DaoUtils.getAvatarManager().deleteObject(a);
        for (WallPaperEntity w : DaoUtils.getWallPaperManager().QueryAll(WallPaperEntity.class)) {
            DaoUtils.getWallPaperManager().deleteObject(w);
        }
        // FileProvider keeps the roots of the first test's storage folders (each test has its own).
        try {
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    public static Intent emoji(StubServer server, int pos, String... ids) {
        ArrayList<BagData> list = new ArrayList<>();
        for (String id : ids) {
            BagData b = new BagData();
            b.setIdStr(id);
            b.setCover(server.baseUrl() + "/images/cat_1.png");
            b.setStaticCover(server.baseUrl() + "/images/cat_2.png");
            list.add(b);
        }
        return new Intent(RuntimeEnvironment.getApplication(), EmojiDetailsActivity.class)
                .putExtra("bag_list", list).putExtra("bag_pos", pos);
    }

    public static Intent wallpaper(StubServer server, int pos, String... ids) {
        ArrayList<WallPaperEntity> list = new ArrayList<>();
        for (String id : ids) {
            WallPaperEntity w = new WallPaperEntity();
            w.setIdStr(id);
            w.setImg(server.baseUrl() + "/images/wall_cat.png");
            list.add(w);
        }
        return new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailsActivity.class)
                .putExtra("wallpaper_list", list).putExtra("wallpaper_pos", pos);
    }

    public static Intent avatar(StubServer server, int pos, String... ids) {
        ArrayList<Avatar> list = new ArrayList<>();
        for (String id : ids) {
            Avatar a = new Avatar();
            a.setIdStr(id);
            a.setThumb(server.baseUrl() + "/images/dog_1.png");
            list.add(a);
        }
        return new Intent(RuntimeEnvironment.getApplication(), AvatarDetailsActivity.class)
                .putExtra("avatar_list", list).putExtra("avatar_pos", pos);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The idStr of the item a detail screen (or grid) shows first. */
    public static String shown(RecyclerView rv) {
        int pos = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        return idStr(((BaseQuickAdapter<?, ?>) rv.getAdapter()).getItem(pos));
    }

    public static String idStr(Object item) {
        if (item instanceof BagData) return ((BagData) item).getIdStr();
        if (item instanceof Avatar) return ((Avatar) item).getIdStr();
        return ((WallPaperEntity) item).getIdStr();
    }

    /** The ids of a grid's item rows (ad rows left out), in order. */
    public static ArrayList<String> ids(RecyclerView rv) {
        ArrayList<String> ids = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            boolean ad = item instanceof BagData ? ((BagData) item).getFlagIsAd()
                    : item instanceof Avatar ? ((Avatar) item).getFlagIsAd() : ((WallPaperEntity) item).getIsAdFlag();
            if (!ad) ids.add(idStr(item));
        }
        return ids;
    }

    /**
     * A grid with its first page shown, while the server is away: a next page fails (the paging ends, the items
     * stay) and so does a pull-to-refresh (its spinner ends). Then, with a first page again, a next page asked of a
     * server that never answers is dropped while the grid is out of sight (hide, show), or, in a grid that keeps it,
     * fails when that server goes; with the server back a refresh pages on to all the total items.
     */
    public static void pagesThroughFailures(RecyclerView rv, int total, Runnable hide, Runnable show)
            throws Exception {
        String live = System.getProperty(StubServer.PROPERTY);
        int away; // a port nothing listens on
        try (ServerSocket s = new ServerSocket(0)) {
            away = s.getLocalPort();
        }
        TestSupport.settle(300);
        int shown = ids(rv).size();
        // takes connections and never answers
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + away);
            SocialTestSupport.pageToEnd(rv);
            assertEquals(shown, ids(rv).size());
            SocialTestSupport.pullToRefresh(rv);

            System.setProperty(StubServer.PROPERTY, live);
            SocialTestSupport.pullToRefresh(rv);
            TestSupport.waitFor(() -> ids(rv).size() > 0);
            TestSupport.settle(300);
            System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            SocialTestSupport.scrollToEnd(rv);
            TestSupport.settle(300);
            hide.run();
            TestSupport.settle(100);
            show.run();
        } finally {
            System.setProperty(StubServer.PROPERTY, live);
        }
        TestSupport.settle(100);
        SocialTestSupport.pullToRefresh(rv);
        SocialTestSupport.pageToEnd(rv);
        assertEquals(total, ids(rv).size());
    }
}
