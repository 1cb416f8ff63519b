/*
 * Tests for UserInfoActivity against the stub server. Edited name, signature and sex are checked
 * on the screen, on the profile tab, on a reopened info screen and in the server's user info. A
 * blank name is refused. A location lookup that answers with a non-JSON page falls back to the
 * last stored location. A picked avatar is checked as uploaded byte for byte and then shown. setUp
 * starts the server, clears the stored user and logs in PHONE, keeping the token for reading
 * server state through ProfileSupport.api.
 */
package com.veldedex.biansheng.ui.user;

import static com.veldedex.biansheng.TestSupport.waitFor;
import static com.veldedex.biansheng.ui.user.ProfileSupport.PHONE;
import static com.veldedex.biansheng.ui.user.ProfileSupport.next;
import static com.veldedex.biansheng.ui.user.ProfileSupport.profileTab;
import static com.veldedex.biansheng.ui.user.ProfileSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** UserInfoActivity: name, signature and sex saved on the server; the avatar uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoTest {
    private StubServer server;
    /**
     * Token of the login in setUp, used to query /user/info directly.
     */
    private String token;

    @Before
    public void setUp() {
        server = TestSupport.server();
        UserInfoSpf.INSTANCE.clear();
        token = TestSupport.login(server, PHONE);
    }

    @Test
    public void editedNameSignatureAndSexAreSavedAndShown() throws Exception {
        ActivityController<MainActivity> main = profileTab();
        MainActivity m = main.get();
        waitFor(() -> "喵星人小橘".equals(text(m, R.id.tv_user_name)));
        m.findViewById(R.id.ll_nav_user_info).performClick();
        // Pairs with main.resume() below, so the profile tab runs its resume path after the edits
        // and shows the new values.
        main.pause();
        UserInfoActivity info = next(m, UserInfoActivity.class).get();
        assertEquals("喵星人小橘", text(info, R.id.etName));
        assertEquals("女", text(info, R.id.tvSex));
        ((EditText) info.findViewById(R.id.etName)).setText("小橘子");
        ((EditText) info.findViewById(R.id.etSign)).setText("爱吃鱼");
        info.findViewById(R.id.rlSex).performClick();
        // The male button in the sex dialog switches the shown sex to 男.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMale).performClick();
        assertEquals("男", text(info, R.id.tvSex));
        info.findViewById(R.id.btnSave).performClick();
        waitFor(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        main.resume();
        // After resuming, the profile tab shows the saved name and signature.
        waitFor(() -> "小橘子".equals(text(m, R.id.tv_user_name)));
        assertEquals("爱吃鱼", text(m, R.id.tv_user_sign));
        m.findViewById(R.id.ll_nav_user_info).performClick();
        // A newly opened info screen also shows the saved sex.
        assertEquals("男", text(next(m, UserInfoActivity.class).get(), R.id.tvSex));
        JSONObject saved = (JSONObject) ProfileSupport.api(server, "/user/info?token=" + token);
        // The three fields are joined with "|" for one comparison; the server stores the male
        // choice as 1.
        assertEquals("小橘子|爱吃鱼|1", saved.get("userName") + "|" + saved.get("userSign") + "|" + saved.get("userSex"));
    }

    @Test
    public void emptyNameIsRefused() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.etName)).setText("  ");
        info.findViewById(R.id.btnSave).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void locationAnswerThatIsNotJsonShowsTheLastLocation() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The last known location is stored under the key that the fallback reads.
        JSPUtils.putString("key_user_location", "上海市 上海市");
        String serverUrl = System.getProperty(StubServer.PROPERTY);
        // Points the server URL at a path that answers with a script page; the finally block
        // restores it so later tests use the normal URL.
        System.setProperty(StubServer.PROPERTY, serverUrl + "/cityjson?"); // the lookup gets a script page
        try {
            info.findViewById(R.id.rlLocation).performClick();
            // A non-JSON answer leaves the stored last location shown.
            waitFor(() -> "上海市 上海市".equals(text(info, R.id.tvLocation)));
        } finally {
            System.setProperty(StubServer.PROPERTY, serverUrl);
        }
    }

    @Test
    public void newAvatarIsUploadedAndShown() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        File picked = new File(info.getFilesDir(), "picked.png");
        // The picked image is copied into the app's files dir, so the upload reads a real file.
        Files.copy(new File("stubs/server/data/images/nova_banner.png").toPath(), picked.toPath());
        info.findViewById(R.id.ivAvatar).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        // The avatar picker is started with request code 100, and the result is delivered to that
        // request.
        assertEquals(100, picker.requestCode);
        Intent result = new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Collections.singletonList(new LocalMedia(picked.getPath()))));
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, result);
        waitFor(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = ((JSONObject) ProfileSupport.api(server, "/user/info?token=" + token)).getString("userAvatar");
        // The avatar URL the server now reports serves exactly the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), ProfileSupport.get(avatar));
        ImageView view = info.findViewById(R.id.ivAvatar);
        // the picked file, decoded and cropped to the view's box (the default avatar is a 96 px bitmap)
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == view.getLayoutParams().width);
    }
}
