package com.ixdetro.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK against the stub server with the given config entries (on top of the server's
 * settings file); images go to a loader that only notes each url as the view's tag.
 */
final class AdTestSupport {

    private AdTestSupport() {
    }

    static StubServer server(String... configKeyValues) {
        StubServer server = StubServer.start();
        server.reset();
        Map<String, String> config = server.config();
        for (int i = 0; i < configKeyValues.length; i += 2) {
            config.put(configKeyValues[i], configKeyValues[i + 1]);
        }
        return server;
    }

    /** JAdSDK.initialize through TestSupport.adConfig: the server's config has arrived, and no earlier answer. */
    static Application initialize(StubServer server) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        try {
            TestSupport.adConfig(server, (imageView, path) -> imageView.setTag(path));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
