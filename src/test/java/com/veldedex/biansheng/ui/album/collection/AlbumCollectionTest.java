/*
 * Marks favourites by opening detail screens built from AlbumItems Intents and clicking
 * cbFavorite, then opens CollectionActivity and reads its three pages, found through page() by
 * their "request_type" argument. The first test checks order, that a tap opens the detail screen
 * at position 0 with the mark still set, and that unmarking on a new screen drops the item; the
 * second checks each page's empty text when reached from the profile tab. AlbumItems.device()
 * clears stored favourites first, so the counts start from zero.
 */
package com.veldedex.biansheng.ui.album.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.album.AlbumItems;
import com.veldedex.biansheng.ui.main.MainActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Favourites marked on the detail screens, as CollectionActivity's three pages (emoji, wallpaper, avatar) show them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCollectionTest {

    @Test
    public void favouritesShowNewestFirstOpenTheirDetailAndGoWhenUnmarked() throws Exception {
        StubServer server = TestSupport.server();
        AlbumItems.device();
        // Position 1 marks e02 first and position 0 then marks e01, so e01 is the newest and is
        // expected first.
        favourite(AlbumItems.emoji(server, 1, "e01", "e02"));
        favourite(AlbumItems.emoji(server, 0, "e01", "e02"));
        favourite(AlbumItems.wallpaper(server, 0, "w03"));
        favourite(AlbumItems.avatar(server, 0, "a04"));

        // The settle gives the pages time to read the stored favourites.
        Activity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        TestSupport.settle(200);
        // The list index is the request_type, and the pages and pos keys use the same order: 0
        // emoji, 1 wallpaper, 2 avatar.
        List<List<String>> expected = Arrays.asList(Arrays.asList("e01", "e02"), Arrays.asList("w03"), Arrays.asList("a04"));
        String[] posKeys = {"bag_pos", "wallpaper_pos", "avatar_pos"};
        for (int type = 0; type < 3; type++) {
            RecyclerView page = page(collection, type).findViewById(R.id.recyclerView);
            assertEquals(expected.get(type), AlbumItems.ids(page));
            page.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent detail = shadowOf(collection).getNextStartedActivity();
            assertEquals(0, detail.getIntExtra(posKeys[type], -1));
            // The wallpaper detail screen pages with rvDetails; the other two use recyclerView.
            RecyclerView pager = AlbumItems.open(detail).findViewById(type == 1 ? R.id.rvDetails : R.id.recyclerView);
            assertEquals(expected.get(type).get(0), AlbumItems.shown(pager));
            // The mark is set on a screen opened from the collection, so the detail screen reads
            // stored state.
            assertTrue(pager.getRootView().findViewById(R.id.cbFavorite).isSelected());
        }

        // Unmarked on a screen opened afresh (its items are new copies of the list).
        Activity detail = AlbumItems.open(AlbumItems.emoji(server, 1, "e01", "e02"));
        // Position 1 is e02, already marked, so one click unmarks it and only e01 should remain.
        assertTrue(detail.findViewById(R.id.cbFavorite).isSelected());
        detail.findViewById(R.id.cbFavorite).performClick();
        // A new CollectionActivity is built so its pages read storage again.
        collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        TestSupport.settle(200);
        assertEquals(Arrays.asList("e01"), AlbumItems.ids(page(collection, 0).findViewById(R.id.recyclerView)));
    }

    @Test
    public void anEmptyFavouritesPageShowsItsText() throws Exception {
        TestSupport.server();
        AlbumItems.device();
        // Reached as the user does: the profile tab's "my favourites" row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.cTabLayout)).getChildAt(0)).getChildAt(3).performClick();
        TestSupport.settle(100);
        main.getSupportFragmentManager().findFragmentByTag("pf").getView().findViewById(R.id.rlCollection).performClick();
        // The Intent started by the row click is launched as a real activity.
        Activity collection = AlbumItems.open(shadowOf(main).getNextStartedActivity());
        TestSupport.settle(200);
        String[] texts = {"您还没有收藏的表情~", "您还没有收藏的壁纸~", "您还没有收藏的头像~"};
        for (int type = 0; type < 3; type++) {
            TextView empty = page(collection, type).findViewById(R.id.tv_empty);
            assertEquals(texts[type], empty.getText().toString());
            // isShown requires the view and all its ancestors to be visible, not just the text
            // being set.
            assertTrue(empty.isShown());
        }
    }

    private static void favourite(Intent intent) throws Exception {
        Activity detail = AlbumItems.open(intent);
        detail.findViewById(R.id.cbFavorite).performClick();
        // This confirms that the click took before the test relies on the stored mark.
        assertTrue(detail.findViewById(R.id.cbFavorite).isSelected());
    }

    private static android.view.View page(Activity collection, int type) {
        for (Fragment f : ((CollectionActivity) collection).getSupportFragmentManager().getFragments()) {
            // Pages are matched by argument, not by fragment order; no match ends in an
            // AssertionError.
            if (f.getArguments().getInt("request_type") == type) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }
}
