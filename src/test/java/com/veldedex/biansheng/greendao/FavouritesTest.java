package com.veldedex.biansheng.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites as the detail and collection screens keep them, through DaoUtils' managers. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() {
        DaoUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouriteTwiceKeepsOneRowAndAFreshCopyUnfavourites() {
        AvatarManager avatars = DaoUtils.getAvatarManager();
        avatars.insertObject(avatar("a1"));
        // The same avatar favourited again, as a fresh item of a server list (no row key).
        avatars.insertObject(avatar("a1"));
        assertEquals(1, avatars.findByIdStr("a1").size());
        avatars.deleteObject(avatar("a1"));
        assertNull(avatars.findByIdStr("a1"));

        WallPaperManager wallpapers = DaoUtils.getWallPaperManager();
        WallPaperEntity wallpaper = new WallPaperEntity();
        wallpaper.setIdStr("w1");
        wallpapers.insertObject(wallpaper);
        assertEquals("w1", wallpapers.findByIdStr("w1").get(0).getIdStr());
        wallpapers.deleteObject(wallpaper);
        assertNull(wallpapers.findByIdStr("w1"));
    }

    @Test
    public void queryAllListsOldestFirst() {
        BagManager bags = DaoUtils.getBagManager();
        for (String id : new String[]{"b1", "b2", "b3"}) {
            BagData bag = new BagData();
            bag.setIdStr(id);
            bag.setCover(id + ".gif");
            bags.insertObject(bag);
        }
        List<String> ids = new ArrayList<>();
        for (BagData bag : bags.QueryAll(BagData.class)) {
            ids.add(bag.getIdStr());
        }
        assertEquals("[b1, b2, b3]", ids.toString());
        assertEquals("b2.gif", bags.findByIdStr("b2").get(0).getCover());
    }

    private static Avatar avatar(String idStr) {
        Avatar avatar = new Avatar();
        avatar.setIdStr(idStr);
        avatar.setThumb("http://img.example/" + idStr + ".jpg");
        return avatar;
    }
}
