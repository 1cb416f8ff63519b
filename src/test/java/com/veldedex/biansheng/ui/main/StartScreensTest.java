/*
 * Robolectric tests cover the app's start: the splash ad, MainActivity's four tabs, launch-count
 * dialogs, the app-store flag, location lookup, presenter lifetime and session restore, all
 * against a StubServer. The Umeng shadow writes each analytics call into a static list. setUp
 * empties that list, the stored user and Apollo's sticky map, so each test starts like a fresh
 * process. Helpers build MainActivity and drain the main looper, click a tab by index, check which
 * of the four fragments is shown, and collect view texts. Another helper runs an action while the
 * server URL property points at a port with no listener.
 */
package com.veldedex.biansheng.ui.main;

import static com.veldedex.biansheng.TestSupport.settle;
import static com.veldedex.biansheng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.ixdetro.adsdk.AdSplash;
import com.ixdetro.adsdk.service.DownloadService;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.lorsalix.apollo.core.Apollo;
import com.umeng.analytics.MobclickAgent;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.loader.PicassoLoader;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.ui.base.PresenterCustom;
import com.veldedex.biansheng.ui.user.UserDynamicActivity;
import com.veldedex.biansheng.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The program's start: the splash, the main screen's four tabs and what MainActivity does on a fresh start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartScreensTest.Umeng.class)
public class StartScreensTest {

    /** Notes what the app reports to Umeng (events, and the resume/pause of screens). */
    @Implements(MobclickAgent.class)
    public static class Umeng {
        /**
         * Static because the shadowed methods are static; it is shared by all tests and emptied in
         * setUp. Entries are event ids, or "resume X" / "pause X" with the screen's simple class
         * name.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id) {
            sent.add(id);
        }

        @Implementation
        protected static void onResume(Context context) {
            // The simple class name lets tests match a plain string such as "resume MainActivity".
            sent.add("resume " + context.getClass().getSimpleName());
        }

        @Implementation
        protected static void onPause(Context context) {
            sent.add("pause " + context.getClass().getSimpleName());
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        Umeng.sent.clear();
        UserInfoSpf.INSTANCE.clear();
        Field sticky = Apollo.class.getDeclaredField("STICKY"); // a fresh process: no sticky user_login yet
        // The map is cleared in place, so Apollo keeps using the same instance, now empty.
        sticky.setAccessible(true);
        ((Map<?, ?>) sticky.get(null)).clear();
    }

    /** The ad SDK with the server's current config (App's start-up ran before the test set the server up). */
    private void sdk() throws Exception {
        // Needed whenever a test changes server.config(), since the SDK only sees the config
        // current at this call.
        TestSupport.adConfig(server, new PicassoLoader());
    }

    private static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted work such as fragment transactions and posted callbacks, so views are
        // settled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tab(MainActivity activity, int i) {
        // The tab layout's first child holds one view per tab, in order; clicking child i selects
        // tab i.
        CommonTabLayout tabs = activity.findViewById(R.id.cTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
    }

    private static void assertShown(MainActivity activity, int shown) {
        // Assumes the manager holds exactly the four tab fragments, in the order they were added.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        List<Class<?>> expected = Arrays.asList(NavAnimalFragment.class, NavAlbumFragment.class,
                NavSocialFragment.class, NavProfileFragment.class);
        assertEquals(4, fragments.size());
        for (int i = 0; i < 4; i++) {
            assertSame(expected.get(i), fragments.get(i).getClass());
            // Only the fragment at index shown may be visible; for shown = 2 only
            // NavSocialFragment's view passes isShown.
            assertEquals(i == shown, fragments.get(i).getView().isShown());
        }
    }

    private static List<String> texts(View view, List<String> out) {
        // Walks depth-first, so texts come out in layout order; out is returned to allow use
        // inline.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so test bodies with waitFor can be passed
     * in.
     */
    private interface Action {
        void run() throws Exception;
    }

    /** Points the app at a port nobody listens on while the action runs and its requests fail. */
    private static void unreachable(Action action) throws Exception {
        // Remembered so the stub server's URL can be put back afterwards.
        String server = System.getProperty(StubServer.PROPERTY);
        int port;
        // Binding to port 0 gets a free port; the socket closes at once, so connections to that
        // port are then refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + port);
        try {
            action.run();
        } finally {
            // Restored in finally, so later calls in the same test reach the stub server again
            // even when the action throws.
            System.setProperty(StubServer.PROPERTY, server);
        }
    }

    @Test
    public void splashShowsTheAdKeepsBackAndHomeAndOpensMainWhenItEnds() throws Exception {
        sdk();
        // The splash activity is built only once the SDK reports its splash ad ready.
        waitFor(() -> AdSplash.get().isSplashReady());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the ad's text is rendered inside the splash container.
        waitFor(() -> texts(splash.findViewById(R.id.splash_fr), new ArrayList<>()).contains("猫咪大作战"));
        // Both down and up events are sent for back and for home; the splash must neither finish
        // nor start another screen.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Lets the ad run out; only then is MainActivity started and the splash finished.
        settle(6000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainAtOnceWhenNoAdCanBeHad() throws Exception {
        // Turns the splash ad off in the config; sdk() then hands the changed config to the SDK.
        server.config().put("enable_ad_splash_android", "false");
        sdk();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A single looper drain is enough: MainActivity must already be started, with no timed
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainShowsFourTabsSwitchesThemLogsReselectsAndKeepsTheTabOnRecreation() throws Exception {
        sdk();
        // The controller is kept so the activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(controller.get(), 0);
        assertTrue(Umeng.sent.contains("resume MainActivity"));
        // Goes from tab 3 down to 0 and clicks each one twice, so each tab is both selected and
        // clicked again while selected.
        for (int i = 3; i >= 0; i--) {
            tab(controller.get(), i);
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(controller.get(), i);
            tab(controller.get(), i);
        }
        // Keeps only the nav click events and drops resume and pause entries, leaving exactly one
        // event per tab in click order.
        Umeng.sent.removeIf(e -> !e.startsWith("2x_click_nav_"));
        assertEquals(Arrays.asList("2x_click_nav_wode", "2x_click_nav_shequ", "2x_click_nav_tuku", "2x_click_nav_fanyi"),
                Umeng.sent);

        tab(controller.get(), 2);
        // After recreation both the shown fragment and the tab layout's current index must still
        // be 2.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(controller.get(), 2);
        assertEquals(2, ((CommonTabLayout) controller.get().findViewById(R.id.cTabLayout)).getCurrentTab());
    }

    @Test
    public void mainAndItsAnimalAndProfileTabsShowNoneOfTheOlderVersionsViews() throws Exception {
        MainActivity activity = main();
        // Index 0 is the animal tab, following the order checked in assertShown.
        View animal = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(animal.isShown());
        assertFalse(activity.findViewById(R.id.rgMain).isShown());
        // findViewById must still find these ids, or isShown would throw; they exist in the layout
        // but are not visible.
        for (int id : new int[]{R.id.rgMiaow, R.id.viewPager}) assertFalse(animal.findViewById(id).isShown());
        tab(activity, 3);
        shadowOf(Looper.getMainLooper()).idle();
        View profile = activity.getSupportFragmentManager().getFragments().get(3).getView();
        assertTrue(profile.isShown());
        // The same check on the profile tab's favourites and clean entries.
        for (int id : new int[]{R.id.tvFavTitle, R.id.tvFavBag, R.id.tvFavWallpaper, R.id.tvFavAvatar, R.id.tvClean}) {
            assertFalse(profile.findViewById(id).isShown());
        }
    }

    @Test
    public void launchCountShowsTheNoticeFirstAndTheRecommendOnTheThirdLaunch() throws Exception {
        sdk();
        main();
        // The first launch shows a notice dialog; its OK button dismisses it.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_ok).performClick();
        assertFalse(notice.isShowing());
        main();
        settle(500);
        // getShownDialogs counts every dialog shown so far in this test, so 1 means the second
        // launch added none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        main();
        // The third launch shows a dialog containing the ad text, which makes two dialogs shown in
        // all.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains("猫咪大作战"));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("launchAppCount", 0));
    }

    @Test
    public void appStoreFlagFollowsTheConfig() throws Exception {
        // With the flag true, the download button opens a market URI; with it false, no activity
        // starts and the SDK's DownloadService starts instead.
        server.config().put("download_by_app_store", "true");
        sdk();
        MainActivity activity = main();
        // The dialog is opened directly rather than through the screen's UI.
        DialogUtils.showAlertDownloadEmoji(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadBtn).performClick();
        assertEquals("market://details?id=com.emojifair.emoji", shadowOf(activity).getNextStartedActivity().getDataString());

        server.config().put("download_by_app_store", "false");
        sdk();
        activity = main();
        DialogUtils.showAlertDownloadEmoji(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadBtn).performClick();
        // Only the service start is expected here, on the application context.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(DownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void locationLookupStoresTheCity() throws Exception {
        main();
        // The lookup runs asynchronously, and its city is stored under key_user_location in
        // JSPUtils.
        waitFor(() -> "北京市".equals(JSPUtils.getString("key_user_location", "")));
    }

    @Test
    public void locationLookupFailingKeepsTheLastCityOrUnknown() throws Exception {
        // Collects each city handed to the callback, in call order.
        List<String> cities = new ArrayList<>();
        unreachable(() -> {
            PresenterCustom presenter = main().getMvpPresenter();
            // With no stored city, a failed lookup reports "未知".
            presenter.loadLocation(cities::add);
            waitFor(() -> cities.size() == 1);
            // With a city stored, a failed lookup reports that city and leaves it stored, as
            // checked after the block.
            JSPUtils.putString("key_user_location", "上海市");
            presenter.loadLocation(cities::add);
            waitFor(() -> cities.size() == 2);
        });
        assertEquals(Arrays.asList("未知", "上海市"), cities);
        assertEquals("上海市", JSPUtils.getString("key_user_location", ""));
    }

    @Test
    public void presenterHasTheScreenAndItsContextUntilTheScreenIsDestroyed() throws Exception {
        // Built without main(), so no looper drain runs before the presenter is checked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PresenterCustom presenter = controller.get().getMvpPresenter();
        assertSame(controller.get(), presenter.getMvpView());
        assertSame(controller.get(), presenter.getMvpCtx());
        // Destroying the screen clears the presenter's view and context; a lookup started
        // afterwards must not call back within 500 ms.
        controller.pause().stop().destroy();
        assertNull(presenter.getMvpView());
        assertNull(presenter.getMvpCtx());
        List<String> cities = new ArrayList<>();
        presenter.loadLocation(cities::add);
        settle(500);
        assertTrue(cities.isEmpty());
    }

    @Test
    public void sessionWithAKnownTokenIsRestored() throws Exception {
        // A token the server knows is stored without a login; the fresh start alone must restore
        // the user.
        UserInfoSpf.INSTANCE.saveUserToken(server.tokenFor("13800000001"));
        main();
        waitFor(() -> UserInfoSpf.INSTANCE.isLogin());
        assertEquals("喵星人小橘", UserInfoSpf.INSTANCE.getLocalUserInfo().getUserName());
    }

    @Test
    public void sessionWithAnUnknownTokenOrAFailedRequestIsCleared() throws Exception {
        // A token the server rejects must be wiped on start, leaving the app logged out.
        UserInfoSpf.INSTANCE.saveUserToken("no-such-token");
        main();
        waitFor(() -> UserInfoSpf.INSTANCE.getUserToken().isEmpty());
        assertFalse(UserInfoSpf.INSTANCE.isLogin());

        // A real login follows; with the server unreachable, the failed request must also wipe the
        // token.
        TestSupport.login(server, "13800000001");
        unreachable(() -> {
            main();
            waitFor(() -> UserInfoSpf.INSTANCE.getUserToken().isEmpty());
        });
        assertFalse(UserInfoSpf.INSTANCE.isLogin());
    }

    @Test
    public void profileTabFillsFromTheStoredUserOnlyOnItsFirstShowAndRoutesToTheUsersPosts() throws Exception {
        UserInfoSpf.INSTANCE.saveUserToken(server.tokenFor("13800000001"));
        MainActivity activity = main();
        waitFor(() -> UserInfoSpf.INSTANCE.isLogin());
        View profile = activity.getSupportFragmentManager().getFragments().get(3).getView();
        TextView name = profile.findViewById(R.id.tv_user_name);

        // The local copy is changed so a name read from the store can be told apart from the
        // server's.
        UserInfoSpf.INSTANCE.getLocalUserInfo().setUserName("本地");
        tab(activity, 3);
        // Runs the tab switch at once, so the name shown on the first display can be read before
        // any request returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("本地", name.getText().toString());
        // The first show displays the stored name at once, then the server's name replaces it.
        waitFor(() -> "喵星人小橘".equals(name.getText().toString()));

        // After the same edit, hiding the tab and showing it again must not refill from the store,
        // so the server's name stays.
        UserInfoSpf.INSTANCE.getLocalUserInfo().setUserName("本地");
        tab(activity, 0);
        tab(activity, 3);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("喵星人小橘", name.getText().toString());

        // The posts entry starts UserDynamicActivity with the stored user's id as the userId
        // extra.
        profile.findViewById(R.id.rlDynamic).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoSpf.INSTANCE.getLocalUserInfo().getUserId(), intent.getStringExtra("userId"));
        // Built from the captured intent, it loads and shows that user's name.
        UserDynamicActivity posts = Robolectric.buildActivity(UserDynamicActivity.class, intent).setup().get();
        TextView owner = posts.findViewById(R.id.tvName);
        waitFor(() -> "喵星人小橘".equals(owner.getText().toString()));
    }
}
