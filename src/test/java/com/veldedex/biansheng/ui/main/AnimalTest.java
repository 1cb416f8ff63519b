/*
 * Each test starts MainActivity on the animal tab with the stub server's ad config and with
 * Robolectric's media player shadow set so that every source plays for one second. press() drives
 * the translator with synthetic touch events on rlRecord, and the daily use count is read through
 * JSPUtils under a key ending in today's date. until() advances the main looper clock in 20 ms
 * steps while polling. page, list and cat find views inside the child fragments of the "mf"
 * fragment. The shared MediaPlayerHelper player is reset in setUp, and the activity is torn down
 * after each test.
 */
package com.veldedex.biansheng.ui.main;

import static com.veldedex.biansheng.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.adsdk.utils.DateUtils;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.loader.PicassoLoader;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.ad.GamePicAlert;
import com.veldedex.biansheng.ui.adapter.SimpleImageTextAdapter;
import com.yhd.hdmediaplayer.MediaPlayerHelper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The animal tab in MainActivity: the cat and dog sound boards, the translator with its daily quota, the help dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AnimalTest {
    /**
     * Kept so that a test can change the stub server's config and apply it again.
     */
    private StubServer server;
    private ActivityController<MainActivity> controller;
    /**
     * The fragment tagged "mf", whose child fragment manager holds the cat and dog pages.
     */
    private Fragment nav;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.adConfig(server, new PicassoLoader());
        // The shadow player plays any data source for 1 s; an asset is known by its offset in the apk.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A descriptor maps to "asset@" plus its offset, the same string asset() builds, so data
        // sources compare equal by offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The singleton player keeps its data source and state from an earlier test unless it is
        // reset here.
        MediaPlayerHelper.getInstance().getMediaPlayer().reset(); // the shared player outlives each test
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        nav = controller.get().getSupportFragmentManager().findFragmentByTag("mf");
        // Waits until the cat board has laid out position 3, so its first four rows have holders
        // before any test runs.
        until(() -> list(AnimalCatFragment.class).findViewHolderForAdapterPosition(3) != null);
    }

    /** Runs the main looper with its clock moving on (frames, playback) until the condition holds, 6 s at most. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // 300 steps of 20 ms give at most 6 s of looper time; the 5 ms sleep lets other threads,
        // such as network calls, make progress between steps.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(condition.call());
    }

    @After
    public void tearDown() {
        // Steps the activity down through its lifecycle in order, so the next test builds a new
        // one.
        controller.pause().stop().destroy();
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : nav.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Only fragments the pager has already created can be found.
        throw new AssertionError(type.getSimpleName() + " not paged");
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        return page(type).getView().findViewById(R.id.recyclerView);
    }

    private <T extends View> T cat(int id) {
        return page(AnimalCatFragment.class).getView().findViewById(id);
    }

    private static DataSource asset(String path) throws Exception {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(path);
        // Uses the start offset, matching the transform set in setUp, so the result equals what
        // the player was given.
        return DataSource.toDataSource("asset@" + fd.getStartOffset());
    }

    private static ShadowMediaPlayer player() {
        return shadowOf(MediaPlayerHelper.getInstance().getMediaPlayer());
    }

    private static String quotaKey() {
        // The date suffix gives each day its own counter, so a key for an earlier date is a
        // different entry from today's.
        return "trans_times_by_day" + DateUtils.getCurDateStr("yyyy_MM_dd");
    }

    private static String itemText(RecyclerView rv, int pos) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.text)).getText().toString();
    }

    /** Taps the board's item and checks that its clip plays with the progress shown on the item. */
    private void tapPlays(RecyclerView rv, int pos, String clip) throws Exception {
        View item = rv.findViewHolderForAdapterPosition(pos).itemView;
        item.performClick();
        settle(400);
        assertEquals(asset(clip), player().getDataSource());
        // Progress moves only as until() advances the clock that the shadow player runs on.
        until(() -> ((SimpleImageTextAdapter) rv.getAdapter()).getData().get(pos).getProgress() > 0);
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressView).getVisibility());
        assertTrue(row.findViewById(R.id.text).isSelected());
    }

    /** Presses rlRecord, holding it for the given time before release (a MOVE in between as a finger makes). */
    private void press(long holdMs) {
        View record = cat(R.id.rlRecord);
        long down = SystemClock.uptimeMillis();
        // The label must change on DOWN alone, before any release.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 20, 0));
        assertEquals("松手结束", this.<TextView>cat(R.id.tvRecord).getText().toString());
        if (holdMs > 0) {
            // The MOVE is sent only for a hold; UP comes at holdMs + 10, so press(0) is a 10 ms
            // press and press(150) a 160 ms one.
            record.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_MOVE, 52, 21, 0));
        }
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs + 10, MotionEvent.ACTION_UP, 52, 21, 0));
    }

    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is connected and reports type WIFI or MOBILE, which the used-up
        // branch reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void catBoardListsLocalSoundsAndTapPlaysWithProgress() throws Exception {
        RecyclerView rv = list(AnimalCatFragment.class);
        assertEquals("撒娇", itemText(rv, 0));
        assertEquals("求抚摸", itemText(rv, 3));
        // Item 1 of the cat board plays this asset.
        tapPlays(rv, 1, "catSound/cat_shengqi.wav");
    }

    @Test
    public void dogBoardListsLocalSoundsAndTapPlaysWithProgress() throws Exception {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) nav.getView().findViewById(R.id.tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // The dog page is created only after its tab is clicked, so the lookup waits for its rows.
        until(() -> list(AnimalDogFragment.class).findViewHolderForAdapterPosition(3) != null);
        assertEquals(1, ((ViewPager) nav.getView().findViewById(R.id.vp_content)).getCurrentItem());
        RecyclerView rv = list(AnimalDogFragment.class);
        assertEquals("欢迎", itemText(rv, 0));
        tapPlays(rv, 2, "dogSound/dog_wanshua.wav");
    }

    @Test
    public void longPressPlaysCatVoiceAndUsesOneOfTheDay() throws Exception {
        press(150);
        settle(600);
        // A new day starts at 3 uses, so one play leaves 2; the -1 default shows that the key was
        // written.
        assertEquals(2, JSPUtils.getInt(quotaKey(), -1));
        DataSource played = player().getDataSource();
        boolean catVoice = false;
        // The clip must match one of the assets cat_voice_0 to cat_voice_176.
        for (int i = 0; i < 177 && !catVoice; i++) catVoice = asset("catVoice/cat_voice_" + i + ".wav").equals(played);
        assertTrue(catVoice);
        assertEquals("看看它的反应吧", this.<TextView>cat(R.id.tvRecord).getText().toString());
        // Progress and the later state change depend on the clock moving through the one-second
        // clip.
        until(() -> this.<ProgressBar>cat(R.id.progressBar).getProgress() > 0);
        until(() -> cat(R.id.rlRecord).getVisibility() == View.VISIBLE);
        assertEquals("长按说话", this.<TextView>cat(R.id.tvRecord).getText().toString());
    }

    @Test
    public void shortPressSaysTooShortAndPlaysNothing() throws Exception {
        press(0);
        settle(600);
        assertEquals("录制时间太短啦~", ShadowToast.getTextOfLatestToast());
        assertFalse(MediaPlayerHelper.getInstance().getMediaPlayer().isPlaying());
        // With default 3, the count reads 3 whether it was left unwritten or written as 3, so no
        // use was spent.
        assertEquals(3, JSPUtils.getInt(quotaKey(), 3));
        assertEquals("长按说话", this.<TextView>cat(R.id.tvRecord).getText().toString());
    }

    @Test
    public void aCancelledPressEndsTheRecordingAndTheNextPressStartsAfresh() throws Exception {
        View record = cat(R.id.rlRecord);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 20, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_MOVE, 52, 21, 0));
        // CANCEL ends the gesture in place of UP.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 160, MotionEvent.ACTION_CANCEL, 52, 21, 0));
        settle(600);
        assertEquals("长按说话", this.<TextView>cat(R.id.tvRecord).getText().toString());
        // A 10 ms press after the cancel must count as a new short press, not as part of the
        // cancelled one.
        press(0);
        settle(600);
        assertEquals("录制时间太短啦~", ShadowToast.getTextOfLatestToast());
        assertEquals(3, JSPUtils.getInt(quotaKey(), 3));
    }

    @Test
    public void usedUpOnWifiWithoutGameShowsGamePrompt() throws Exception {
        // No uses left, on wifi, with no com.windgame.cat installed.
        JSPUtils.putInt(quotaKey(), 0);
        wifi(true);
        press(150);
        settle(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GamePicAlert && dialog.isShowing());
        assertFalse(MediaPlayerHelper.getInstance().getMediaPlayer().isPlaying());
        // The prompt spends nothing, so the count stays at 0.
        assertEquals(0, JSPUtils.getInt(quotaKey(), -1));
    }

    @Test
    public void usedUpWithoutWifiRewardVideoGivesOneUseBack() throws Exception {
        JSPUtils.putInt(quotaKey(), 0);
        wifi(false);
        press(150);
        settle(600);
        // Off wifi, the reward path gives one use back, so the count goes from 0 to 1.
        assertEquals("已成功获得一次翻译器使用机会", ShadowToast.getTextOfLatestToast());
        assertEquals(1, JSPUtils.getInt(quotaKey(), -1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof GamePicAlert);
        // the use given back plays the next time
        press(150);
        settle(600);
        // The press spends the returned use, from 1 to 0, and plays.
        assertEquals(0, JSPUtils.getInt(quotaKey(), -1));
        assertTrue(MediaPlayerHelper.getInstance().getMediaPlayer().isPlaying());
    }

    @Test
    public void fabOpensHelpDialogAndOkClosesIt() {
        // The latest dialog before the click is kept so that a dialog from setUp is not taken for
        // the help dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        cat(R.id.fab).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help != before && help.isShowing());
        View ok = help.findViewById(R.id.btn_ok);
        assertNotNull(ok);
        ok.performClick();
        assertFalse(help.isShowing());
    }

    // --- the rules these rest on

    @Test
    public void usedUpStillPlaysWhenLimitFlagIsOff() throws Exception {
        server.config().put("is_limit_translator_android", "false");
        // adConfig is run again so that the changed flag takes effect.
        TestSupport.adConfig(server, new PicassoLoader());
        JSPUtils.putInt(quotaKey(), 0);
        press(150);
        settle(600);
        assertTrue(MediaPlayerHelper.getInstance().getMediaPlayer().isPlaying());
        // Reading -1 rather than the default 9 shows that -1 is what gets stored when the limit is
        // off.
        assertEquals(-1, JSPUtils.getInt(quotaKey(), 9));
    }

    @Test
    public void usedUpOnWifiWithGameInstalledGoesToRewardVideo() throws Exception {
        PackageInfo game = new PackageInfo();
        // With the game installed, a used-up press on wifi takes the reward path instead of
        // showing the prompt, and the count goes from 0 to 1.
        game.packageName = "com.windgame.cat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        JSPUtils.putInt(quotaKey(), 0);
        wifi(true);
        press(150);
        settle(600);
        assertFalse(ShadowDialog.getLatestDialog() instanceof GamePicAlert);
        assertEquals(1, JSPUtils.getInt(quotaKey(), -1));
    }

    @Test
    public void quotaIsThreeADayKeptPerDate() throws Exception {
        // An exhausted count under another date must not limit today.
        JSPUtils.putInt("trans_times_by_day2000_01_01", 0);
        for (int i = 3; i > 0; i--) {
            press(150);
            // 1500 ms lets the one-second clip finish before the next press; the count runs 3, 2,
            // 1, 0.
            settle(1500);
            assertEquals(i - 1, JSPUtils.getInt(quotaKey(), -1));
        }
        press(150);
        settle(600);
        // The fourth press finds today's count at 0 and plays nothing, while the older key stays
        // untouched.
        assertFalse(MediaPlayerHelper.getInstance().getMediaPlayer().isPlaying());
        assertEquals(0, JSPUtils.getInt("trans_times_by_day2000_01_01", -1));
    }
}
