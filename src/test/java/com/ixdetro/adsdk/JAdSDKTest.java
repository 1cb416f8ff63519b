/*
 * Drives each job of the ad SDK through JAdSDK against a stub server. Each test writes its config
 * entries, initializes through AdTestSupport and waits until the needed ad is ready, then calls
 * the job. It checks the views left in the container, the listener's events, the stat hits the
 * server recorded and the services started. The texts and tags helpers walk a view tree. Because
 * the test image loader writes each image url as the view's tag, tags reveals which images were
 * requested.
 */
package com.ixdetro.adsdk;

import static com.ixdetro.adsdk.AdTestSupport.await;
import static com.ixdetro.adsdk.AdTestSupport.initialize;
import static com.ixdetro.adsdk.AdTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.adsdk.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.listener.OnInterstitialListener;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.service.DownloadService;
import com.ixdetro.adsdk.service.UpdateProgressListener;
import com.ixdetro.adsdk.update.UpdateDialog;
import com.ixdetro.adsdk.update.UpdateService;
import com.veldedex.biansheng.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad SDK's jobs, each through JAdSDK against the stub server's config and nova ads. */
@RunWith(RobolectricTestRunner.class)
public class JAdSDKTest {

    /**
     * Collects the text of every TextView in depth-first order, buttons included since they are
     * TextViews; the same list is passed down and returned.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Collects every non-null tag, the group's own before its children's, so image urls show up
     * wherever they sit in the tree.
     */
    private static List<Object> tags(View view, List<Object> out) {
        if (view.getTag() != null) {
            out.add(view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tags(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void splashShowsNovaAdWithCountdownThenHandsOver() {
        StubServer server = server("enable_ad_splash_android", "true", "pos_ad_splash_android", "nova");
        initialize(server);
        // Waiting for a ready splash makes loadSplash show the ad before it returns, so load is
        // already the only event on the next line.
        await(() -> AdSplash.get().isSplashReady());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<String> events = new ArrayList<>();

        JAdSDK.get().loadSplash(activity, container, new OnSplashListener() {
            @Override public void onAdTick(long millisUntilFinished) { events.add("tick"); }
            @Override public void onAdLoad() { events.add("load"); }
            @Override public void onAdFail() { events.add("fail"); }
            @Override public void onAdDismiss() { events.add("dismiss"); }
        });

        assertEquals("[load]", events.toString());
        // The skip label starts at 5 seconds.
        assertTrue(texts(container, new ArrayList<>()).containsAll(Arrays.asList("猫咪大作战", "跳过 5")));
        assertTrue(tags(container, new ArrayList<>()).contains(server.baseUrl() + "/images/nova_splash.png"));
        // Moving the looper clock 1100 ms forward fires one second's tick, so the label drops from
        // 5 to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(texts(container, new ArrayList<>()).contains("跳过 4"));
        // Another 5 seconds ends the countdown; dismiss is the last event, and ticks came before
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("dismiss", events.get(events.size() - 1));
        assertTrue(events.contains("tick"));
        assertFalse(events.contains("fail"));
        // Stat hits are sent in the background, so the test polls the server instead of checking
        // once.
        await(() -> server.statHits().contains("ev=view&id=n1&position=splash"));
    }

    @Test
    public void nativeAdFillsTheAdRowAndItsClickDownloads() {
        // auto_download makes the click start the download itself, with no dialog to answer.
        StubServer server = server("enable_ad_native_android", "true", "pos_ad_native_android", "nova",
                "download_policy_android", "auto_download");
        Application app = initialize(server);
        await(() -> JAdSDK.get().isNativeAdReady());
        // Inflates the app's own ad row and takes its rootView, which uses the SDK's id, as the
        // container.
        ViewGroup row = (ViewGroup) LayoutInflater.from(app).inflate(com.veldedex.biansheng.R.layout.item_native_fl, null);
        FrameLayout rootView = row.findViewById(com.ixdetro.adsdk.R.id.rootView);

        JAdSDK.get().loadAd(rootView);

        assertTrue(texts(rootView, new ArrayList<>()).containsAll(Arrays.asList("猫咪大作战", "和猫咪一起闯关")));
        assertTrue(tags(rootView, new ArrayList<>()).contains(server.baseUrl() + "/images/nova_banner.png"));
        // The ad's view is the container's first child, and clicking it records a started service
        // at once.
        rootView.getChildAt(0).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/nova/com.windgame.cat.apk", download.getStringExtra("downloadUrl"));
        // A view hit and a click hit for the same ad id n1 are both expected at the infolist
        // position.
        await(() -> server.statHits().containsAll(Arrays.asList("ev=view&id=n1&position=infolist", "ev=click&id=n1&position=infolist")));
        // the next row gets the next ad
        JAdSDK.get().loadAd(rootView);
        assertTrue(texts(rootView, new ArrayList<>()).contains("汪星人相册"));
    }

    @Test
    public void interstitialKeepsTheIntervalUnlessForced() {
        // The interval is 60, and the looper clock is not moved between the three calls, so the
        // second show falls inside it.
        StubServer server = server("enable_ad_interstitial_android", "true", "pos_ad_interstitial_android", "admob",
                "pos_ad_interstitial_interval_android", "60");
        initialize(server);
        List<String> events = new ArrayList<>();
        OnInterstitialListener listener = new OnInterstitialListener() {
            @Override public void onAdFailedToLoad(int errorCode) { events.add("held " + errorCode); }
            @Override public void onAdClosed() { events.add("shown"); }
        };

        await(() -> AdInterstitial.get().isLoaded());
        JAdSDK.get().showInterstitial(listener);
        // After the first show the ad has to load again, and waiting for that means the second
        // call is held by the interval, not by a missing ad.
        await(() -> AdInterstitial.get().isLoaded());
        JAdSDK.get().showInterstitial(listener);
        // The forced call passes true and is shown despite the interval; all three outcomes arrive
        // asynchronously, hence the wait for three events.
        JAdSDK.get().showInterstitial(listener, true);
        await(() -> events.size() == 3);

        // A held show is reported through onAdFailedToLoad with error code -1.
        assertEquals("[shown, held -1, shown]", events.toString());
    }

    @Test
    public void interRecommendShowsTheRecommendAd() {
        // Passes no entries, so the server's settings file alone decides the config.
        StubServer server = server();
        initialize(server);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> events = new ArrayList<>();

        JAdSDK.get().loadInterRecommend(activity, new OnInterRecommendListener() {
            @Override public void onAdDismiss() { events.add("dismiss"); }
            @Override public void onAdFail() { events.add("fail"); }
        });
        // The recommend dialog appears only after a background load, so the test polls for it.
        await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches from the decor view so every view in the dialog is covered.
        View content = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertTrue(texts(content, new ArrayList<>()).containsAll(Arrays.asList("猫咪大作战", "立即下载")));
        await(() -> server.statHits().contains("ev=view&id=n1&position=interrecommend"));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog reports dismiss alone, and fail is never called.
        assertEquals("[dismiss]", events.toString());
    }

    @Test
    public void rateDialogShowsOnlyWhenEnabled() {
        StubServer server = server("enable_rate_android", "false");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initialize(server);
        List<String> after = new ArrayList<>();

        // With rating off there is no dialog, and the callback runs at once.
        JAdSDK.get().handleOnRate(activity, () -> after.add("after"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, after.size());

        // A second server call resets the server's state before writing new entries, and a second
        // initialize fetches the config again.
        server = server("enable_rate_android", "true", "rate_message_android", "给个好评吧");
        initialize(server);
        JAdSDK.get().handleOnRate(activity, () -> after.add("after"));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("给个好评吧", shadowOf(dialog).getMessage().toString());
        // With rating on the dialog shows, and the callback has not run yet.
        assertEquals(1, after.size());
    }

    @Test
    public void updateDialogOnlyForANewerVersionForcedBelowTheMinimumAndDownloadsThroughUpdateService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's versionCode is 1 (manifest)
        StubServer server = server("update_apk_file_url_android", "http://downloads.example/app.apk", "update_version_code_android", "1");
        initialize(server);
        // An update version equal to the app's versionCode of 1 shows no dialog; only a newer one
        // does.
        JAdSDK.get().checkUpdate(activity, false);
        assertNull(ShadowDialog.getLatestDialog());

        server = server("update_apk_file_url_android", "http://downloads.example/app.apk", "update_version_code_android", "2",
                "update_version_name_android", "2.0", "update_download_android", "true");
        initialize(server);
        JAdSDK.get().checkUpdate(activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Version 2 is newer than 1 and no minimum is set, so the dialog can be closed: ib_close
        // is visible.
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(com.ixdetro.adsdk.R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(com.ixdetro.adsdk.R.id.ib_close).getVisibility());

        // The update button only requests UpdateService, so the test creates that service and
        // delivers the intent itself.
        dialog.findViewById(com.ixdetro.adsdk.R.id.btn_update).performClick();
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        // The command is delivered with flags 0 and start id 1; from it UpdateService requests
        // DownloadService with the configured apk url.
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://downloads.example/app.apk", download.getStringExtra("downloadUrl"));

        // The minimum is 2 and the app's versionCode is 1, which is below it, so the update is
        // forced: there is no close button and the title changes.
        server = server("update_apk_file_url_android", "http://downloads.example/app.apk", "update_version_code_android", "3",
                "update_version_min_android", "2");
        initialize(server);
        JAdSDK.get().checkUpdate(activity, false);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(com.ixdetro.adsdk.R.id.ib_close).getVisibility());
        assertEquals("当前版本过低，请升级到最新版本", ((TextView) forced.findViewById(com.ixdetro.adsdk.R.id.tv_title)).getText().toString());
    }

    @Test
    public void aDownloadWithoutAFileNameReportsAnError() {
        // Needs no server: the builder is given only a url, with no file name.
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        DownloadService.Builder.create("http://downloads.example/app.apk").setUpdateProgressListener(new UpdateProgressListener() {
            @Override public void start() { events.add("start"); }
            @Override public void update(int progress) { events.add("update"); }
            @Override public void success() { events.add("success"); }
            @Override public void error() { events.add("error"); }
        }).build(app);
        // build(app) only requests the start, so the test runs the service with the intent the
        // shadow recorded.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The listener is called in the background, so the test waits for two events and then
        // checks that they are start and error.
        await(() -> events.size() == 2);
        assertEquals("[start, error]", events.toString());
    }
}
