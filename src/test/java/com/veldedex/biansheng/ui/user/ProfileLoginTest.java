/*
 * Drives the login screen through its SMS-code and third-party login paths against the shared test
 * server, and checks what the profile tab shows afterwards. Each test gets the server handle and a
 * cleared user store first, so no login carries over between tests. Flows that begin on the
 * profile tab open the login screen with a click and pause the main activity while login runs.
 * They then resume it and wait for the profile to show the new user. The isolated checks build the
 * login activity directly.
 */
package com.veldedex.biansheng.ui.user;

import static com.veldedex.biansheng.TestSupport.settle;
import static com.veldedex.biansheng.TestSupport.waitFor;
import static com.veldedex.biansheng.ui.user.ProfileSupport.PHONE;
import static com.veldedex.biansheng.ui.user.ProfileSupport.next;
import static com.veldedex.biansheng.ui.user.ProfileSupport.profileTab;
import static com.veldedex.biansheng.ui.user.ProfileSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** UserLoginActivity: SMS code, QQ and WeChat login, seen on the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileLoginTest {
    /**
     * Kept so a test can read back the code the server issued for a number, through lastSmsCode.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Clearing the stored user before each test makes the profile tab open in its logged-out
        // block, which several tests wait for before clicking.
        UserInfoSpf.INSTANCE.clear();
    }

    @Test
    public void smsLoginWithIssuedCodeShowsUserOnProfile() throws Exception {
        ActivityController<MainActivity> main = profileTab();
        MainActivity m = main.get();
        // Polls until the tab has settled into the logged-out block, so the following click opens
        // the login screen.
        waitFor(() -> m.findViewById(R.id.ll_logout_info).getVisibility() == View.VISIBLE);
        m.findViewById(R.id.ll_nav_user_info).performClick();
        // Pausing here and resuming after login mirrors leaving and returning to the main screen,
        // so the name checks below see the state after resume.
        main.pause();
        UserLoginActivity login = next(m, UserLoginActivity.class).get();
        sendCode(login, PHONE);
        // Uses the code the server recorded for PHONE, so this login is expected to succeed with
        // the phone-login success toast.
        login(login, server.lastSmsCode(PHONE), "手机登录成功");
        settle(1000);
        assertTrue(login.isFinishing());
        // Checked while the main activity is still paused: the logged-in block already shows
        // before resume.
        assertEquals(View.VISIBLE, m.findViewById(R.id.ll_login_info).getVisibility()); // user_login arrived
        main.resume();
        // Polled, because the name appears only after the resumed tab refreshes; the name and
        // signature are the profile the server returns for PHONE.
        waitFor(() -> "喵星人小橘".equals(text(m, R.id.tv_user_name)));
        assertEquals("每天都要晒太阳", text(m, R.id.tv_user_sign));
        assertEquals(View.VISIBLE, m.findViewById(R.id.rlDynamic).getVisibility());
    }

    @Test
    public void loggedOutAvatarTapOpensLogin() throws Exception {
        MainActivity m = profileTab().get();
        waitFor(() -> m.findViewById(R.id.ll_logout_info).getVisibility() == View.VISIBLE);
        m.findViewById(R.id.iv_user_avatar).performClick();
        next(m, UserLoginActivity.class);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        sendCode(login, PHONE);
        // Picks a code that cannot match: 000000, unless the issued code happens to be 000000, in
        // which case 111111.
        login(login, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000", "手机登录失败，验证码错误");
        // After a refused code the login button is usable again, the screen stays open and the
        // stored token is still the empty string.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(login.isFinishing());
        assertEquals("", UserInfoSpf.INSTANCE.getUserToken());
    }

    @Test
    public void shortNumberIsRefused() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText("1380000000");
        // 1380000000 has ten digits, one short of eleven, so the click only shows the
        // invalid-number toast and leaves the button enabled.
        login.findViewById(R.id.btnSms).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btnSms).isEnabled());
        // null means the server never issued a code for that number, so no request went out.
        assertNull(server.lastSmsCode("1380000000"));
    }

    @Test
    public void qqAndWeChatLoginLogIn() throws Exception {
        ActivityController<MainActivity> main = profileTab();
        MainActivity m = main.get();
        waitFor(() -> m.findViewById(R.id.ll_logout_info).getVisibility() == View.VISIBLE);
        thirdLogin(main, R.id.btnQQ, "QQ登录成功，用户名:QQ用户");
        // Clears the stored user between the two logins so the second flow again starts from the
        // logged-out profile.
        UserInfoSpf.INSTANCE.clear();
        thirdLogin(main, R.id.btnWX, "微信登录成功，用户名:微信用户");
    }

    private void thirdLogin(ActivityController<MainActivity> main, int button, String toast) throws Exception {
        MainActivity m = main.get();
        m.findViewById(R.id.ll_nav_user_info).performClick();
        main.pause();
        UserLoginActivity login = next(m, UserLoginActivity.class).get();
        login.findViewById(button).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith cannot throw while no
        // toast has been shown yet.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
        // Gives queued work a second of scheduler time before the login screen is checked for
        // finishing.
        settle(1000);
        assertTrue(login.isFinishing());
        main.resume();
        // Takes the text after the first colon of the toast as the user name, e.g. "x:y" gives
        // "y"; startsWith below allows the shown name to run on.
        String name = toast.substring(toast.indexOf(":") + 1);
        waitFor(() -> text(m, R.id.tv_user_name).startsWith(name));
        assertEquals(View.VISIBLE, m.findViewById(R.id.ll_login_info).getVisibility());
    }

    /**
     * Enters the number, asks for a code and waits for the sent toast; the SMS button then shows a
     * 60-second countdown label.
     */
    private static void sendCode(UserLoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.btnSms).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("60 s", text(login, R.id.btnSms));
    }

    /**
     * Enters the code, taps login and waits until the latest toast equals the expected text
     * exactly.
     */
    private static void login(UserLoginActivity login, String code, String toast) throws Exception {
        ((EditText) login.findViewById(R.id.etSms)).setText(code);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
