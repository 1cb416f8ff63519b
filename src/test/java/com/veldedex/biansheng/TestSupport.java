package com.veldedex.biansheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdetro.adsdk.JAdSDK;
import com.ixdetro.adsdk.loader.ILoaderProxy;
import com.ixdetro.adsdk.net.HttpUtils;
import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Shared by the tests: the stub server, waiting for the looper and background work, the ad config, a logged-in user. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub server (once per JVM) with fresh state; the app's requests go to it. */
    public static StubServer server() {
        StubServer server = StubServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Lets queued and background work run for a while: the main looper's clock advances by the given time. */
    public static void settle(long millis) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 10));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Brings the ad SDK to the server's current config so that no earlier answer can land after it: first every
     * config request the server has received (App's start-up's among them) is answered and handed on, then
     * JAdSDK.initialize asks again and its answer is waited for in the same way.
     */
    public static void adConfig(StubServer server, ILoaderProxy loader) throws Exception {
        int asked = configDelivered(server, 0);
        JAdSDK.get().initialize(RuntimeEnvironment.getApplication(), loader);
        configDelivered(server, asked + 1);
        assertEquals(server.config(), JAdSDK.get().getConfig());
    }

    /**
     * Waits until the server has answered at least n config requests and all that it has received, and no
     * request of the ad SDK's is running (each has posted its answer); runs those answers; returns the count.
     */
    private static int configDelivered(StubServer server, int n) throws Exception {
        Field executor = HttpUtils.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor http = (ThreadPoolExecutor) executor.get(HttpUtils.getInstance());
        waitFor(() -> server.configAnswers() >= n && server.configAnswers() == server.configRequests()
                && http.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return server.configRequests();
    }

    /** Logs the phone's user in on the server and in the app (token saved, state as after a login). */
    public static String login(StubServer server, String phone) {
        String token = server.tokenFor(phone);
        UserInfoSpf.INSTANCE.saveUserToken(token);
        UserInfoSpf.INSTANCE.setLogin(true);
        return token;
    }
}
