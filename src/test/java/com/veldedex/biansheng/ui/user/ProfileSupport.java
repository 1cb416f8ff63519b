package com.veldedex.biansheng.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldedex.biansheng.R;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.main.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Shared by the profile tests: the profile tab, the screen a click started, texts, a direct server call. */
public final class ProfileSupport {
    public static final String PHONE = "13800000001";
    public static final String OTHER_PHONE = "13800000002";

    private ProfileSupport() {
    }

    /** MainActivity with its "我的" tab (NavProfileFragment) clicked. */
    public static ActivityController<MainActivity> profileTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.cTabLayout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        return main;
    }

    /** Starts the activity that the last click on {@code from} asked for, which must be of class {@code cls}. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** GET on the stub server (as another client would); returns the answer's "res". */
    public static Object api(StubServer server, String pathAndQuery) throws Exception {
        return new JSONObject(new String(get(server.baseUrl() + pathAndQuery), "UTF-8")).get("res");
    }

    public static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
