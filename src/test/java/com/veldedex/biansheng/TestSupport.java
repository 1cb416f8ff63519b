package com.veldedex.biansheng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.server.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared by the tests: the stub server, waiting for the main looper and background work, a logged-in user. */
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

    /** Logs the phone's user in on the server and in the app (token saved, state as after a login). */
    public static String login(StubServer server, String phone) {
        String token = server.tokenFor(phone);
        UserInfoSpf.INSTANCE.saveUserToken(token);
        UserInfoSpf.INSTANCE.setLogin(true);
        return token;
    }
}
