/*
 * Exercises the settings screen: reporting and clearing the app cache size, logging out and
 * returning the profile tab to its logged-out block, and opening the user agreement. setUp starts
 * the shared test server and clears the stored user, so a settings screen built directly shows the
 * logged-out variant.
 */
package com.veldedex.biansheng.ui.user;

import static com.veldedex.biansheng.TestSupport.settle;
import static com.veldedex.biansheng.TestSupport.waitFor;
import static com.veldedex.biansheng.ui.user.ProfileSupport.PHONE;
import static com.veldedex.biansheng.ui.user.ProfileSupport.next;
import static com.veldedex.biansheng.ui.user.ProfileSupport.profileTab;
import static com.veldedex.biansheng.ui.user.ProfileSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** UserSettingActivity: cache size and clearing, logout, the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingTest {
    @Before
    public void setUp() {
        TestSupport.server();
        UserInfoSpf.INSTANCE.clear();
    }

    @Test
    public void cacheSizeShowsAndClearingBringsItDown() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b.bin");
        cached.getParentFile().mkdirs();
        // 3000 bytes are expected to show as 2.93KB, that is 3000 / 1024 ≈ 2.93, kept to two
        // decimals.
        Files.write(cached.toPath(), new byte[3000]);
        UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals("2.93KB", text(setting, R.id.tvCache));
        setting.findViewById(R.id.rlClean).performClick();
        // Clearing is given 2.6 seconds of scheduler time before the label is expected to read 0B.
        settle(2600);
        assertEquals("0B", text(setting, R.id.tvCache));
    }

    @Test
    public void logoutReturnsProfileToLoggedOutBlock() throws Exception {
        // Logs PHONE in through the server before the main activity is built, so the profile tab
        // opens already logged in.
        TestSupport.login(TestSupport.server(), PHONE);
        ActivityController<MainActivity> main = profileTab();
        MainActivity m = main.get();
        waitFor(() -> "喵星人小橘".equals(text(m, R.id.tv_user_name)));
        m.findViewById(R.id.btnSettings).performClick();
        main.pause();
        UserSettingActivity setting = next(m, UserSettingActivity.class).get();
        setting.findViewById(R.id.rlLogout).performClick();
        // Logout finishes the settings screen at once, before any waiting.
        assertTrue(setting.isFinishing());
        // The paused main activity is then expected to show the logged-out block, hide the
        // logged-in block and the message row, and empty the name.
        waitFor(() -> m.findViewById(R.id.ll_logout_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, m.findViewById(R.id.ll_login_info).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.rlMsg).getVisibility());
        assertEquals("", text(m, R.id.tv_user_name));
    }

    @Test
    public void agreementScreenOpens() {
        UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        // With nobody logged in the logout row is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.rlLogout).getVisibility());
        setting.findViewById(R.id.rlProtocol).performClick();
        UserProtocolActivity protocol = next(setting, UserProtocolActivity.class).get();
        // The agreement screen shows the user_protocol string resource unchanged.
        assertEquals(protocol.getString(R.string.user_protocol), text(protocol, R.id.tvProtocol));
    }
}
