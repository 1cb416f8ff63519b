package com.ixdetro.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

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

    /** JAdSDK.initialize, then waits until the server's config has arrived. */
    static Application initialize(StubServer server) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        JAdSDK.get().initialize(app, (imageView, path) -> imageView.setTag(path));
        await(() -> JAdSDK.get().getConfig().equals(server.config()));
        // the app's own start-up asked for the config too: let a late answer land (it sets the slots up again)
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        await(() -> JAdSDK.get().getConfig().equals(server.config()));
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
