/*
 * Robolectric tests check how the profile tab reacts to Apollo events, against the stub server
 * from TestSupport. The first test has a second account comment on the user's post three times and
 * expects the badge to show 3. After the server clears alerts and the screen is paused and
 * resumed, it expects the badge hidden at 0. A msg_changed emitted after the activity is destroyed
 * must then change nothing. The second test emits user_login before any MainActivity exists and
 * expects a screen built later to still show the user.
 */
package com.veldedex.biansheng.ui.main;

import static com.veldedex.biansheng.TestSupport.waitFor;
import static com.veldedex.biansheng.ui.user.ProfileSupport.OTHER_PHONE;
import static com.veldedex.biansheng.ui.user.ProfileSupport.PHONE;
import static com.veldedex.biansheng.ui.user.ProfileSupport.api;
import static com.veldedex.biansheng.ui.user.ProfileSupport.profileTab;
import static com.veldedex.biansheng.ui.user.ProfileSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lorsalix.apollo.core.Apollo;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.base.PresenterCustom;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.subscribers.TestSubscriber;

/** Apollo events between the app's code and NavProfileFragment's @Receive handlers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileApolloTest {
    /**
     * Replaced in each setUp, so no test sees another's server state.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Clears any stored session a previous test left behind.
        UserInfoSpf.INSTANCE.clear();
    }

    @Test
    public void msgChangedShowsAndHidesBadgeUntilUnbind() throws Exception {
        String token = TestSupport.login(server, PHONE);
        // A token for the second phone, used only to post comments on the first user's post.
        String other = server.tokenFor(OTHER_PHONE);
        String uid = ((JSONObject) api(server, "/user/info?token=" + token)).getString("userId");
        // Takes the user's first post, so the stub data must give this user at least one.
        String did = ((JSONArray) api(server, "/dynamic/user?uid=" + uid)).getJSONObject(0)
                .getJSONObject("dynamicInfo").getString("dynamicId");
        // Three comments from the other account, hence the badge text "3" expected below.
        for (int i = 0; i < 3; i++) api(server, "/comment/post?token=" + other + "&did=" + did + "&content=hi" + i);
        ActivityController<MainActivity> main = profileTab();
        TextView badge = main.get().findViewById(R.id.tvMsgNum);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
        api(server, "/msg/clean?type=alert&token=" + token);
        // The test relies on this pause and resume to make the screen read the count again after
        // the server cleared the alerts.
        main.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE && "0".equals(badge.getText().toString()));
        // Once destroyed, the fragment must no longer react to msg_changed, so the 5 emitted next
        // must leave "0" and GONE in place.
        main.pause().stop().destroy();
        Apollo.emit("msg_changed", 5);
        // Gives any late delivery 200 ms to happen before the badge is checked.
        TestSupport.settle(200);
        assertEquals("0", badge.getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void stickyLoginBeforeBindingIsDelivered() throws Exception {
        TestSupport.login(server, PHONE);
        // Counts user_login events from here on, to confirm loadUserInfo emits exactly one.
        TestSubscriber<Object> emitted = Apollo.toFlowable("user_login").test();
        new PresenterCustom().loadUserInfo();
        waitFor(() -> emitted.valueCount() == 1);
        // Disposed before the activity exists, so the name seen below can only come from a stored
        // sticky event.
        emitted.dispose();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get(); // profile tab bound, not shown
        // The fragment was created after the event was emitted, yet it still receives the user's
        // name.
        waitFor(() -> "喵星人小橘".equals(text(m, R.id.tv_user_name)));
        assertEquals(View.VISIBLE, m.findViewById(R.id.ll_login_info).getVisibility());
    }
}
