/*
 * Starts each screen of the older UI on its own under Robolectric against the shared test server:
 * splash and the five-tab main screen, the avatar, emoji and wallpaper grids and their detail
 * screens, favourites, a rounded image load and the cat-sound translator. setUp resets
 * process-wide state that outlives a test, namely FileProvider's root cache and the shared media
 * player. It also maps asset playback to an "@offset" data source so a test can tell which clip
 * plays. The @After step empties the favourite-emoji table. Helpers find a tab's first pager page,
 * check which tab fragment is visible, start a detail screen with a one-item list and run the
 * save, share and favourite round trip.
 */
package com.veldedex.biansheng.ui.view;

import static com.veldedex.biansheng.TestSupport.settle;
import static com.veldedex.biansheng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.greendao.Avatar;
import com.veldedex.biansheng.greendao.BagData;
import com.veldedex.biansheng.greendao.DaoUtils;
import com.veldedex.biansheng.greendao.WallPaperEntity;
import com.veldedex.biansheng.loader.ImageLoad;
import com.veldedex.biansheng.ui.album.AlbumItems;
import com.veldedex.biansheng.ui.avatardetail.AvatarDetailsActivity;
import com.veldedex.biansheng.ui.bagdetial.BagDetailsActivity;
import com.veldedex.biansheng.ui.fav.FavActivity;
import com.veldedex.biansheng.ui.tab.miaow.TabMiaowFragment;
import com.veldedex.biansheng.ui.wallpaperdetail.WallpaperDetailsActivity;
import com.veldedex.biansheng.utils.FilePathUtil;
import com.yhd.hdmediaplayer.MediaPlayerHelper;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The older version's screens, each started directly, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OldVersionTest {

    /**
     * The application under test, used for storage paths, the permission grant, the package
     * manager and assets.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the test server; the image URLs the tests hand to screens are built beneath it.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server().baseUrl();
        // Granted up front so the screens that write files are not stopped at a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots in a static cache, while each test has its own external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is made accessible before the static map is read and cleared; a
        // root cached in an earlier test would point at that test's folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // An asset is played from the apk's file at its offset: the offset names the clip.
        DataSource.setFileDescriptorTransform((fd, offset) -> "@" + offset);
        // Every data source is reported as a 300 ms clip with no preparation delay, so a clip ends
        // well within the one-second settles used below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MediaPlayerHelper.getInstance().getMediaPlayer().reset(); // the shared player outlives each test
        // With the data source set to null, playing() returns null until a screen sets a new clip,
        // which the no-answer checks rely on.
        shadowOf(MediaPlayerHelper.getInstance().getMediaPlayer()).doSetDataSource(null); // reset keeps the clip
    }

    /** The favourites database outlives a test (DaoUtils keeps its managers). */
    @After
    public void forgetFavouriteEmoji() {
        // Deletes each stored emoji favourite row so the next test's favourites list and
        // findByIdStr lookups start empty.
        for (BagData bag : DaoUtils.getBagManager().QueryAll(BagData.class)) {
            DaoUtils.getBagManager().deleteObject(bag);
        }
    }

    @Test
    public void splashHandsOverToMainWhoseFiveTabsSwitch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of scheduler time let the splash hand over: it is then finishing and has
        // asked for MainActivity.
        settle(4000);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(100);
        // The first launch shows the notice.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // On the first main screen the "bf" fragment is visible and every other tab fragment is
        // hidden.
        assertShown(main, "bf");
        // buttons and tags are paired by index: clicking buttons[i] must leave only tags[i]
        // visible, e.g. trbProfile with "pf".
        int[] buttons = {R.id.trbMiaow, R.id.trbAvatar, R.id.trbWallpaper, R.id.trbProfile, R.id.trbBag};
        String[] tags = {"mf", "af", "wf", "pf", "bf"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            settle(100);
            assertShown(main, tags[i]);
        }

        // The profile tab opens the favourites of a kind and clears the recordings.
        main.findViewById(R.id.trbProfile).performClick();
        main.findViewById(R.id.tvFavWallpaper).performClick();
        Intent favourites = shadowOf(main).getNextStartedActivity();
        assertEquals(FavActivity.class.getName(), favourites.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check instead of passing as 0.
        assertEquals(1, favourites.getIntExtra("request_type", -1));
        // A recording made under veldedex/record; clearing must remove the whole folder, not just
        // this file.
        File record = new File(FilePathUtil.makeFilePath(app, "veldedex/record", "1.wav"));
        assertTrue(record.createNewFile());
        main.findViewById(R.id.tvClean).performClick();
        settle(1000);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(record.getParentFile().exists());

        // The second launch asks for a rating.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second MainActivity built in the same test counts as the second launch, which shows
        // the rating dialog instead of the notice.
        settle(100);
        assertEquals("喜欢就给我们评分吧！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void avatarEmojiAndWallpaperTabsLoadFromTheServerAndOpenTheirDetails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each call switches tab, waits for its first page to fill from the server, taps the first
        // item and checks the detail screen got the list under listKey.
        openFirst(main, R.id.trbAvatar, "af", AvatarDetailsActivity.class, "avatar_list");
        openFirst(main, R.id.trbBag, "bf", BagDetailsActivity.class, "bag_list");
        openFirst(main, R.id.trbWallpaper, "wf", WallpaperDetailsActivity.class, "wallpaper_list");
    }

    @Test
    public void olderGridsKeepPagingThroughFailuresAndBeingHidden() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.trbAvatar, R.id.trbBag, R.id.trbWallpaper};
        String[] tags = {"af", "bf", "wf"};
        // Item counts the paging must reach, by index with buttons and tags: 40 avatars, 24 emoji
        // and 24 wallpapers.
        int[] totals = {40, 24, 24};
        for (int i = 0; i < buttons.length; i++) {
            // Copied to an effectively final local so the lambda below can capture it; buttons[i]
            // with the changing i could not be captured.
            int button = buttons[i];
            main.findViewById(button).performClick();
            settle(100);
            RecyclerView list = firstPage(main, tags[i]).getView().findViewById(R.id.recyclerView);
            // Paging only starts once the first page has shown at least one id.
            waitFor(() -> AlbumItems.ids(list).size() > 0);
            // The two callbacks hide the grid by switching to the profile tab and bring it back
            // with the grid's own tab button.
            AlbumItems.pagesThroughFailures(list, totals[i], () -> main.findViewById(R.id.trbProfile).performClick(),
                    () -> main.findViewById(button).performClick());
        }
    }

    /**
     * Clicks a tab, waits until its first page has rows, taps row 0 and checks that the started
     * detail activity is of the given class and that its list's first element equals the adapter's
     * item 0 by equals.
     */
    private void openFirst(MainActivity main, int button, String tag, Class<?> detail, String listKey) throws Exception {
        main.findViewById(button).performClick();
        settle(100);
        RecyclerView list = firstPage(main, tag).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(detail.getName(), opened.getComponent().getClassName());
        assertEquals(adapter.getItem(0), ((List<?>) opened.getSerializableExtra(listKey)).get(0));
    }

    @Test
    public void avatarDetailSavesSharesAndFavourites() throws Exception {
        Avatar avatar = new Avatar();
        avatar.setIdStr("a01");
        avatar.setThumb(server + "/images/cat_2.png");
        // A package with the companion name is installed first, so the detail screen finds it on
        // the device.
        Activity detail = startDetail(AvatarDetailsActivity.class, "avatar", avatar, "com.ants.avatar");
        // The saved name is built from the item's id, e.g. a01 gives
        // veldedex/Avatars/profile_300x300_a01.jpg.
        saveShareFavourite(detail, "veldedex/Avatars/profile_300x300_a01.jpg", "image/jpg", "头像已经存在",
                () -> DaoUtils.getAvatarManager().findByIdStr("a01"));
    }

    @Test
    public void emojiDetailSavesSharesAndFavourites() throws Exception {
        BagData bag = new BagData();
        bag.setIdStr("e01");
        bag.setStaticCover(server + "/images/cat_1.png");
        bag.setCover(server + "/images/cat_1.png");
        Activity detail = startDetail(BagDetailsActivity.class, "bag", bag, "com.emojifair.emoji");
        // The emoji is expected to be shared as image/gif while its saved file ends in .jpg.
        saveShareFavourite(detail, "veldedex/Bags/profile_300x300_e01.jpg", "image/gif", "表情已经存在",
                () -> DaoUtils.getBagManager().findByIdStr("e01"));
    }

    @Test
    public void wallpaperDetailSavesSharesFavouritesAndSetsTheWallpaper() throws Exception {
        WallPaperEntity wallpaper = new WallPaperEntity();
        wallpaper.setIdStr("w01");
        wallpaper.setImg(server + "/images/wall_cat.png");
        Activity detail = startDetail(WallpaperDetailsActivity.class, "wallpaper", wallpaper, "com.veldedex.hdwallpapers");
        saveShareFavourite(detail, "veldedex/HDWallpapers/profile_hd_wallpaper_w01.jpg", "image/jpg", "壁纸已经存在",
                () -> DaoUtils.getWallPaperManager().findByIdStr("w01"));

        // Setting the wallpaper shows a success toast and then starts an intent in the home
        // category.
        detail.findViewById(R.id.btnSetWallpaper).performClick();
        assertEquals("桌面壁纸设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(detail).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aSavedWallpaperThatCannotBeDecodedIsReportedAsNotSet() throws Exception {
        // With invalid image data disallowed, Robolectric's BitmapFactory cannot decode the three
        // bytes written below.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Placed at the path a save of id w03 uses; the entity below has no image URL, so setting
        // the wallpaper can only read this file.
        File saved = new File(FilePathUtil.getFolderDir(app, ""), "veldedex/HDWallpapers/profile_hd_wallpaper_w03.jpg");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1, 2, 3}); // cut short
        WallPaperEntity wallpaper = new WallPaperEntity();
        wallpaper.setIdStr("w03");
        Activity detail = startDetail(WallpaperDetailsActivity.class, "wallpaper", wallpaper, "com.veldedex.hdwallpapers");
        detail.findViewById(R.id.btnSetWallpaper).performClick();
        assertEquals("桌面壁纸设置失败", ShadowToast.getTextOfLatestToast());
        // A failed set starts no home intent.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * Installs a package named companionApp, then starts cls with a one-item list under key_list
     * and position 0 under key_pos, e.g. avatar_list and avatar_pos.
     */
    private Activity startDetail(Class<? extends Activity> cls, String key, Serializable item, String companionApp)
            throws Exception {
        PackageInfo companion = new PackageInfo();
        companion.packageName = companionApp;
        shadowOf(app.getPackageManager()).installPackage(companion);
        Intent intent = new Intent(app, cls)
                .putExtra(key + "_list", new ArrayList<>(Arrays.asList(item)))
                .putExtra(key + "_pos", 0);
        Activity detail = Robolectric.buildActivity(cls, intent).setup().get();
        // 100 ms of scheduler time lets the detail screen finish its first layout and loads before
        // buttons are tapped.
        settle(100);
        return detail;
    }

    /** Save (a second save finds the file), share the saved file, favourite and unfavourite. */
    private void saveShareFavourite(Activity detail, String savedPath, String shareType, String alreadySaved,
                                    Callable<List<?>> storedRows) throws Exception {
        detail.findViewById(R.id.btnDownload).performClick();
        // Polled, because the save toast may come only after the image arrives from the server.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FilePathUtil.getFolderDir(app, ""), savedPath).isFile());
        // The second tap is checked at once: the file from the first save is found and the
        // alreadySaved toast shows.
        detail.findViewById(R.id.btnDownload).performClick();
        assertEquals(alreadySaved, ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.btnShare).performClick();
        // A one-element array lets the lambda hand back the found intent, since captured locals
        // must be effectively final.
        Intent[] share = new Intent[1];
        waitFor(() -> {
            // Each poll takes the next started intent; non-chooser intents are dropped, and the
            // share intent is the one wrapped in the chooser's EXTRA_INTENT.
            Intent started = shadowOf(detail).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
                share[0] = started.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            return share[0] != null;
        });
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        assertEquals(shareType, share[0].getType());

        // One tap stores exactly one row for the id and selects the box; a second tap deletes it,
        // after which the lookup returns null rather than an empty list.
        View favourite = detail.findViewById(R.id.cbFavorite);
        favourite.performClick();
        assertTrue(favourite.isSelected());
        assertEquals(1, storedRows.call().size());
        favourite.performClick();
        assertFalse(favourite.isSelected());
        assertNull(storedRows.call());
    }

    @Test
    public void favActivityListsTheFavouritesNewestFirst() throws Exception {
        // e01 is inserted before e02, and the list is expected newest first, so e02 sits at
        // position 0 and e01 at position 1.
        for (String id : new String[]{"e01", "e02"}) {
            BagData bag = new BagData();
            bag.setIdStr(id);
            bag.setStaticCover(server + "/images/cat_1.png");
            DaoUtils.getBagManager().insertObject(bag);
        }
        Activity fav = startFav(0);
        // request_type 0 is expected to title the screen with title_fav_bg and list the emoji
        // favourites.
        assertEquals(app.getString(R.string.title_fav_bg), ((TextView) fav.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = fav.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(2, adapter.getData().size());
        assertEquals("e02", ((BagData) adapter.getItem(0)).getIdStr());
        // Tapping row 1 (e01) opens the emoji detail with bag_pos 1, the row's position in the
        // favourites list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(fav).getNextStartedActivity();
        assertEquals(BagDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("bag_pos", -1));

        // request_type 2 with nothing stored shows the empty view with the avatar-favourites
        // message.
        assertEquals("您还没有收藏的头像~", ((TextView) startFav(2).findViewById(R.id.tv_empty)).getText().toString());
    }

    /**
     * Builds FavActivity with the given request_type and gives it 100 ms of scheduler time to fill
     * its list before returning.
     */
    private Activity startFav(int requestType) throws Exception {
        Activity fav = Robolectric.buildActivity(FavActivity.class,
                new Intent(app, FavActivity.class).putExtra("request_type", requestType)).setup().get();
        settle(100);
        return fav;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theAdRowsRoundLogoIsDecodedAtTheSizeOfItsView() throws Exception {
        ImageView logo = new ImageView(app);
        // Starts at 0×0 so a width of 120 afterwards can only come from loadRound.
        logo.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        ImageLoad.INSTANCE.loadRound(new WeakReference<>(app), server + "/images/nova_icon.png", logo, 40, 40, 2);
        // xxhdpi means a density of 3, so 40 dp becomes 120 px: the view's layout width is set to
        // 120 at once.
        assertEquals(120, logo.getLayoutParams().width);
        // Polled until the drawable is a bitmap decoded 120 px wide, matching the view's new
        // width.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 120);
    }

    @Test
    public void translatorTabPlaysSoundsAndAnswersARecording() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.trbMiaow).performClick();
        settle(100);
        // Page 0 of the "mf" tab's pager is expected to be the translator fragment.
        Fragment cat = firstPage(main, "mf");
        assertTrue(cat instanceof TabMiaowFragment);
        View page = cat.getView();
        TextView state = page.findViewById(R.id.tvRecord);

        // A quiet take gets no answer.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { });
        // The source with no overrides keeps Robolectric's default reads, and the take ends in the
        // too-short-or-quiet toast with no clip set.
        page.findViewById(R.id.btn_play_record).performClick();
        waitFor(() -> "抱歉，录音时间太短或声音太小！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(playing());

        // A loud one is answered with one of the cat clips, with the playing state shown until it ends.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Fills every requested sample with 8000, a steady loud level, and reports the
                // whole request as read.
                Arrays.fill(data, offset, offset + size, (short) 8000);
                return size;
            }
        });
        page.findViewById(R.id.btn_play_record).performClick();
        // While the answer plays, the state label shows the playing text and the play icon is
        // visible.
        waitFor(() -> "播放中...".equals(state.getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_play).getVisibility());
        List<DataSource> catVoices = new ArrayList<>();
        // Builds the data source of each of the 177 clips cat_voice_0 to cat_voice_176; the answer
        // must be one of them.
        for (int i = 0; i < 177; i++) {
            catVoices.add(offset("catVoice/cat_voice_" + i + ".wav"));
        }
        assertTrue(catVoices.contains(playing()));
        // The 300 ms clip from setUp ends within this second, after which the label is back to its
        // idle text.
        settle(1000);
        assertEquals("翻译器", state.getText().toString());
        // After one answered take the record folder is expected to hold exactly two files.
        assertEquals(2, new File(FilePathUtil.getFolderDir(app, "veldedex/record")).list().length);

        // Tapping a sound plays its clip and marks the row.
        RecyclerView sounds = page.findViewById(R.id.recyclerView);
        waitFor(() -> sounds.getChildCount() > 0);
        // Tapping row 0 must play the catSound asset named by that row's sound resource and type,
        // and select the row's text view.
        sounds.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(100);
        com.veldedex.biansheng.datas.Animal first = (com.veldedex.biansheng.datas.Animal)
                ((BaseQuickAdapter<?, ?>) sounds.getAdapter()).getItem(0);
        assertEquals(offset("catSound/" + first.getSoundResource() + "." + first.getSoundType()), playing());
        assertTrue(sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text).isSelected());
    }

    @Test
    public void aTakeCancelledByLeavingTheScreenGetsNoAnswer() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.trbMiaow).performClick();
        settle(100);
        View page = firstPage(controller.get(), "mf").getView();
        // Each read sleeps 200 ms before returning loud samples, so the take is still running when
        // the screen is left.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(200); // a take lasts a while
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(data, offset, offset + size, (short) 8000);
                return size;
            }
        });
        page.findViewById(R.id.btn_play_record).performClick();
        // Recordings are written here; the wait below watches the single take's file grow past
        // 60,000 bytes.
        File records = new File(FilePathUtil.getFolderDir(app, "veldedex/record"));
        // Loud and longer than the shortest answered take, and still running: the screen is left.
        waitFor(() -> records.listFiles() != null && records.listFiles().length == 1
                && records.listFiles()[0].length() > 60_000);
        // Pausing and stopping the main activity leaves the screen mid-take; after a second of
        // scheduler time no clip has been set.
        controller.pause().stop();
        settle(1000);
        assertNull(playing());
    }

    /**
     * The data source last set on the shared player, or null when nothing was set since setUp
     * cleared it.
     */
    private static DataSource playing() {
        return shadowOf(MediaPlayerHelper.getInstance().getMediaPlayer()).getDataSource();
    }

    /** The data source an asset is played from (see setUp). */
    private DataSource offset(String asset) throws Exception {
        // Matches the transform in setUp: an asset's data source is "@" plus its start offset, so
        // an equal offset means the same clip.
        return DataSource.toDataSource("@" + app.getAssets().openFd(asset).getStartOffset());
    }

    /** The first page (type 0) of an older tab's pager. */
    private static Fragment firstPage(MainActivity main, String tag) {
        // Finds the tab fragment by tag and scans its child fragments for animal_type 0; each page
        // is expected to carry arguments.
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag(tag).getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("animal_type") == 0) {
                return page;
            }
        }
        // Fails the test when the tab has no page of type 0.
        throw new AssertionError("no first page in " + tag);
    }

    private static void assertShown(MainActivity main, String tag) {
        for (String t : new String[]{"mf", "af", "bf", "wf", "pf"}) {
            // For every tag the fragment must be hidden exactly when the tag differs from the
            // expected one, so all five tab fragments must already exist.
            assertEquals(t, !t.equals(tag), main.getSupportFragmentManager().findFragmentByTag(t).isHidden());
        }
    }
}
