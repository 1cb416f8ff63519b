/*
 * Tests two rules the ad jobs rest on, each against a stub server configured through
 * AdTestSupport.server and an SDK brought up by initialize. The first turns off the splash and
 * native slots while the nova source still loads its ads, and checks that nothing is shown. The
 * second uses the click helper, which sets the policy and network type before each click. After
 * each click it checks the listener's answers, any download dialog, and whether a service was
 * started.
 */
package com.ixdetro.adsdk;

import static com.ixdetro.adsdk.AdTestSupport.await;
import static com.ixdetro.adsdk.AdTestSupport.initialize;
import static com.ixdetro.adsdk.AdTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.service.DownloadService;
import com.veldedex.biansheng.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The rules the ad jobs rest on: the slots' enable flags and the download policy of a nova click. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void aDisabledSlotShowsNothingEvenWithNovaAdsLoaded() throws Exception {
        StubServer server = server("enable_ad_splash_android", "false", "pos_ad_splash_android", "nova",
                "enable_ad_native_android", "false", "pos_ad_native_android", "nova");
        initialize(server);
        // Reads AdNative's private nativeNova by reflection so the test can wait until nova itself
        // has ads, which proves that only the enable flag keeps them off screen.
        Field field = AdNative.class.getDeclaredField("nativeNova");
        field.setAccessible(true);
        INativeProxy nova = (INativeProxy) field.get(AdNative.get());
        await(nova::isNativeAdReady);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        List<String> events = new ArrayList<>();

        // Nova is ready at this point, so false here comes from enable_ad_native_android alone.
        assertFalse(JAdSDK.get().isNativeAdReady());
        JAdSDK.get().loadAd(container);
        JAdSDK.get().loadSplash(activity, container, new OnSplashListener() {
            @Override public void onAdTick(long millisUntilFinished) { events.add("tick"); }
            @Override public void onAdLoad() { events.add("load"); }
            @Override public void onAdFail() { events.add("fail"); }
            @Override public void onAdDismiss() { events.add("dismiss"); }
        });

        // Neither slot adds a view, and the splash listener hears only fail, never load, tick or
        // dismiss.
        assertEquals(0, container.getChildCount());
        assertEquals("[fail]", events.toString());
    }

    /**
     * Replaces the active network with a connected one of the given type; each click reads it to
     * choose between the Wi-Fi and the non-Wi-Fi rules.
     */
    private static void network(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Clicks the next nova native ad under the policy; true when its download started. */
    private static boolean click(Application app, String policy, int networkType, List<String> answers) {
        // Writes the policy straight into the SDK's live config map, so the next click uses it
        // without a new initialize.
        JAdSDK.get().getConfig().put("download_policy_android", policy);
        network(app, networkType);
        // Each call takes the next nova ad; its own throwaway container is enough to get the
        // NativeInfo to click.
        NativeInfo ad = JAdSDK.get().loadAdStream(new FrameLayout(app));
        ad.handleClick(new OnAlertListener() {
            @Override public void onAlertOk() { answers.add("ok"); }
            @Override public void onAlertCancel() { answers.add("cancel"); }
        });
        // Runs the work the click posted, so a dialog or a service start exists before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent it returns, so each click sees only the start
        // it caused.
        return shadowOf(app).getNextStartedService() != null;
    }

    @Test
    public void novaClickDownloadsAfterTheDownloadPolicy() {
        StubServer server = server("enable_ad_native_android", "true", "pos_ad_native_android", "nova");
        Application app = initialize(server);
        await(() -> JAdSDK.get().isNativeAdReady());
        Robolectric.buildActivity(Activity.class).setup();
        List<String> answers = new ArrayList<>();

        // auto_download starts at once even on mobile, and default does the same on Wi-Fi; both
        // report onAlertOk.
        assertTrue(click(app, "auto_download", ConnectivityManager.TYPE_MOBILE, answers));
        assertTrue(click(app, "default", ConnectivityManager.TYPE_WIFI, answers));
        assertEquals("[ok, ok]", answers.toString());

        // off Wi-Fi the default policy asks first; declining downloads nothing
        assertFalse(click(app, "default", ConnectivityManager.TYPE_MOBILE, answers));
        // The third click started nothing, but it left this dialog, the latest one shown.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("当前在非WIFI网络环境下"));
        // Declining adds cancel to the answers, and after the looper runs no service has been
        // started.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // always_show asks even on Wi-Fi; accepting downloads
        assertFalse(click(app, "always_show", ConnectivityManager.TYPE_WIFI, answers));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("确定下载"));
        // Accepting starts the download only once the looper runs, which is why the service is
        // checked after idle.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("[ok, ok, cancel, ok]", answers.toString());
    }
}
