/*
 * Drives the real MainActivity under Robolectric into the album tab, picks one of its three grid
 * pages and checks its paging, ad rows and taps against the stub server. Each single-grid test
 * goes through pageThroughAndOpen, which readies a native ad, finds the grid with grid(), pages it
 * with scrollToEnd, and compares the grid's ad-free ids from AlbumItems.ids with the list a detail
 * Intent carries. The failure test hands each grid to AlbumItems.pagesThroughFailures, with
 * bottom-tab clicks that hide and reshow it. View lookups come only after TestSupport.settle or
 * waitFor has run the main looper, so layouts and requests have finished.
 */
package com.veldedex.biansheng.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdetro.adsdk.JAdSDK;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.loader.PicassoLoader;
import com.veldedex.biansheng.ui.album.avatar.AvatarTabFragment;
import com.veldedex.biansheng.ui.album.emoji.EmojiTabFragment;
import com.veldedex.biansheng.ui.album.wallpaper.WallpaperTabFragment;
import com.veldedex.biansheng.ui.main.MainActivity;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The album tab's three grids, each on its own page: 18 items a page from the server (40 cat and dog items in the
 * seed: 18, 18, then a short page of 4 that ends the paging; a ready native ad adds an ad row after a full page),
 * and a tap opens the detail screen at that item.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumGridsTest {

    @Test
    public void emojiGridPagesToTheEndAndOpensTheTappedItem() throws Exception {
        // Page index 0 is the emoji grid; the two keys are the extra names its tap Intent must
        // carry for the list and the position.
        pageThroughAndOpen(0, EmojiTabFragment.class, "bag_list", "bag_pos");
    }

    @Test
    public void wallpaperGridPagesToTheEndAndOpensTheTappedItem() throws Exception {
        pageThroughAndOpen(1, WallpaperTabFragment.class, "wallpaper_list", "wallpaper_pos");
    }

    @Test
    public void avatarGridPagesToTheEndAndOpensTheTappedItem() throws Exception {
        pageThroughAndOpen(2, AvatarTabFragment.class, "avatar_list", "avatar_pos");
    }

    @Test
    public void gridsKeepPagingThroughFailuresAndBeingHidden() throws Exception {
        // No adConfig call is made here, unlike in pageThroughAndOpen.
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            // The array is indexed by page, so the fragment class matches the page clicked, in the
            // same order as the three single-grid tests.
            RecyclerView rv = grid(main, page, new Class<?>[]{EmojiTabFragment.class, WallpaperTabFragment.class,
                    AvatarTabFragment.class}[page]);
            TestSupport.waitFor(() -> AlbumItems.ids(rv).size() == 18);
            ViewGroup tabs = tabsOf(main.findViewById(R.id.cTabLayout));
            // Child 3 of the bottom strip leaves the album tab and child 1 returns to it, as
            // grid() does; 40 is the seed's total of items.
            AlbumItems.pagesThroughFailures(rv, 40, () -> tabs.getChildAt(3).performClick(),
                    () -> tabs.getChildAt(1).performClick());
        }
    }

    /**
     * The page index, the fragment class and both extra keys must belong to the same grid, or the
     * lookups and Intent reads fail.
     */
    private static void pageThroughAndOpen(int page, Class<? extends Fragment> tab, String listKey, String posKey)
            throws Exception {
        // The start-up's ad set-up, now with the server up: a native ad gets ready for the grid's ad rows.
        TestSupport.adConfig(TestSupport.server(), new PicassoLoader());
        // The ad must be ready before the grid loads, since the row count of 19 checked below
        // counts the ad row.
        TestSupport.waitFor(() -> JAdSDK.get().isNativeAdReady());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = grid(main, page, tab);
        TestSupport.waitFor(() -> AlbumItems.ids(rv).size() == 18);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // 18 items plus one ad row after the full page give 19 data rows.
        assertEquals("a full page is followed by an ad row", 19, adapter.getData().size());
        scrollToEnd(rv);
        // A second full page brings 36 items, and with them a second ad row.
        TestSupport.waitFor(() -> AlbumItems.ids(rv).size() == 36);

        // A tap on the ad row opens nothing; the item after it is item 18 of the ad-free list the detail screen gets.
        rv.scrollToPosition(18);
        // The scroll only takes effect after a layout pass, so the holders at 18 and 19 exist only
        // after the settle.
        TestSupport.settle(100);
        rv.findViewHolderForAdapterPosition(18).itemView.performClick();
        // Adapter position 18 is the ad row after items 0 to 17, so no activity starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        rv.findViewHolderForAdapterPosition(19).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // Adapter position 19 is one past the ad row, so it maps to index 18 of the ad-free list.
        assertEquals(18, detail.getIntExtra(posKey, -1));
        assertEquals(AlbumItems.ids(rv), ids((List<?>) detail.getSerializableExtra(listKey)));
        // The wallpaper detail screen pages with rvDetails; the emoji and avatar screens use
        // recyclerView.
        RecyclerView pager = AlbumItems.open(detail).findViewById(page == 1 ? R.id.rvDetails : R.id.recyclerView);
        assertEquals(AlbumItems.ids(rv).get(18), AlbumItems.shown(pager));

        scrollToEnd(rv);
        // The third page is short: 36 + 4 = 40, and no ad row follows it.
        TestSupport.waitFor(() -> AlbumItems.ids(rv).size() == 40);
        scrollToEnd(rv);
        // 40 distinct ids show that the extra scroll past the short page loaded nothing twice.
        assertEquals(40, new HashSet<>(AlbumItems.ids(rv)).size());
        // getItemCount counts the load-more footer after the data rows, so the last position is
        // that footer, now showing its end text.
        TextView footer = (TextView) rv.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        assertEquals("没有更多了", footer.getText().toString());
    }

    /** The album tab's grid on the given page of the real MainActivity. */
    private static RecyclerView grid(MainActivity main, int page, Class<?> tab) throws Exception {
        // Child 1 of the bottom strip is the album tab, whose fragment carries the tag "af".
        tabsOf(main.findViewById(R.id.cTabLayout)).getChildAt(1).performClick();
        Fragment album = main.getSupportFragmentManager().findFragmentByTag("af");
        TestSupport.settle(100);
        // The inner tab strip picks the grid page by its index.
        tabsOf(album.getView().findViewById(R.id.tab)).getChildAt(page).performClick();
        TestSupport.settle(100);
        RecyclerView grid = null;
        // If no child fragment of that class exists yet, grid stays null.
        for (Fragment f : album.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) grid = f.getView().findViewById(R.id.recyclerView);
        }
        return grid;
    }

    private static void scrollToEnd(RecyclerView rv) throws Exception {
        // Scrolling to the last position reaches the load-more footer, which asks for the next
        // page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestSupport.settle(300);
    }

    /**
     * Each element goes through AlbumItems.idStr, so it must be one of the three album item types.
     */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) ids.add(AlbumItems.idStr(item));
        return ids;
    }

    /**
     * A TabLayout holds its tab views in one strip, its first child, so the tabs are that strip's
     * children.
     */
    private static ViewGroup tabsOf(ViewGroup tabLayout) {
        return (ViewGroup) tabLayout.getChildAt(0);
    }
}
