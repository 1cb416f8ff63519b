/*
 * Robolectric tests that drive the real MainActivity's social tab against the stub server. They
 * cover paging and refresh in the recommended and newest feeds, praising and un-praising, a delete
 * the server refuses, the new-message tip from a comment, and the login prompts a logged-out user
 * gets. Each test first prepares server state with logins and posts made through the app's API,
 * and only then builds the activity through socialTab. socialTab also stores the activity in the
 * main field, which later steps use to read the intents it started. Feed contents come from the
 * SocialAdapter's data with ad rows filtered out, and every asynchronous result is awaited by
 * polling with waitFor.
 */
package com.veldedex.biansheng.ui.social;

import static com.veldedex.biansheng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdetro.adsdk.JAdSDK;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.datas.SocialInfo;
import com.veldedex.biansheng.loader.PicassoLoader;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.adapter.MsgAdapter;
import com.veldedex.biansheng.ui.adapter.SocialAdapter;
import com.veldedex.biansheng.ui.main.MainActivity;
import com.veldedex.biansheng.ui.user.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {
    /**
     * Set by socialTab; any step that reads shadowOf(main).getNextStartedActivity() must come
     * after socialTab has run in that test.
     */
    private MainActivity main;

    private View socialTab() throws Exception {
        // Built only after the caller has set up the server, logins and posts, so the activity
        // starts against that state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return SocialTestSupport.socialTab(main);
    }

    private static RecyclerView feed(View tab, int page) {
        return SocialTestSupport.feed(tab, page);
    }

    /**
     * Drops rows whose dynamic info has the ad flag, so counts and indexes cover posts only; a
     * page of five posts plus its ad row yields five strings.
     */
    private static List<String> contents(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (SocialInfo s : ((SocialAdapter) list.getAdapter()).getData()) {
            if (!s.getDynamicInfo().isAdFlag()) out.add(s.getDynamicInfo().getContent());
        }
        return out;
    }

    /**
     * Returns the message of the latest alert dialog only while it is still showing, and null
     * otherwise, so an assertion against the prompt text fails when no prompt is open.
     */
    private static String loginPrompt() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    /** Eleven posts (three seeded): two full pages and a page of one; each page ends with an ad row. */
    private View elevenPosts() throws Exception {
        StubServer server = TestSupport.server();
        String token = TestSupport.login(server, "13800000002");
        // Eight new posts on top of the three seeded ones give eleven; "新帖8", made last, is the
        // newest.
        for (int i = 1; i <= 8; i++) SocialTestSupport.post(token, "新帖" + i);
        // The ad config is set and the native ad awaited before the tab is built, so the feeds can
        // place an ad row after each page from the first load.
        TestSupport.adConfig(server, new PicassoLoader());
        waitFor(() -> JAdSDK.get().isNativeAdReady());
        // The tab comes last, so its first page load already sees all eleven posts.
        return socialTab();
    }

    @Test
    public void recommendedFeedShowsEachPostOnceAndARefreshStartsOver() throws Exception {
        RecyclerView recommend = feed(elevenPosts(), 0);
        // The first page holds five posts; scrolling to the load-more row fetches the next page.
        waitFor(() -> contents(recommend).size() == 5);
        SocialTestSupport.scrollToEnd(recommend);
        waitFor(() -> contents(recommend).size() > 5);
        SocialTestSupport.pullToRefresh(recommend);
        // After the pull the list is back to exactly one page, so the refresh replaced the loaded
        // pages instead of appending to them.
        waitFor(() -> contents(recommend).size() == 5);
        SocialTestSupport.pageToEnd(recommend);
        assertEquals(11, contents(recommend).size());
        // A set of the same texts also has eleven members, so no post appears twice across the
        // pages loaded after the refresh.
        assertEquals(11, new HashSet<>(contents(recommend)).size());
    }

    @Test
    public void newestFeedPagesInOrderAndEndsAfterItsLastPost() throws Exception {
        RecyclerView newest = feed(elevenPosts(), 1);
        waitFor(() -> contents(newest).size() == 5);
        assertEquals(6, newest.getAdapter().getItemCount() - 1); // five posts, the ad row, the load-more row
        // The newest feed starts with the last post made.
        assertEquals("新帖8", contents(newest).get(0));
        SocialTestSupport.pageToEnd(newest);
        assertEquals(11, contents(newest).size());
        // Index 10 is the eleventh and oldest post, a seeded one.
        assertEquals("今天家里的猫学会了开门", contents(newest).get(10));
        // Pages of 5, 5 and 1 posts each get one ad row: 6 + 6 + 2 = 14 entries.
        assertEquals(14, ((SocialAdapter) newest.getAdapter()).getData().size()); // an ad row after each page
    }

    @Test
    public void praiseAndUnpraiseChangeTheCount() throws Exception {
        StubServer server = TestSupport.server();
        String token = TestSupport.login(server, "13800000001");
        RecyclerView recommend = feed(socialTab(), 0);
        // Waits for a seeded post; this test sets no ad config.
        waitFor(() -> contents(recommend).contains("遛狗回来，累趴了"));
        // The index among posts is then used as the adapter position, which holds only while no ad
        // row comes before the post.
        int pos = contents(recommend).indexOf("遛狗回来，累趴了");
        String did = ((SocialAdapter) recommend.getAdapter()).getData().get(pos).getDynamicInfo().getDynamicId();
        View row = SocialTestSupport.row(recommend, pos);
        // The seeded post starts with no praises.
        assertEquals("0", ((TextView) row.findViewById(R.id.txt_praise)).getText().toString());

        row.findViewById(R.id.llPraise).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((CheckBox) row.findViewById(R.id.cb_praise)).isChecked());
        // The server's count is read through the API, so the change is checked beyond the checkbox
        // state.
        assertEquals(1, SocialTestSupport.onServer(token, did).getPraiseList().getCount());
        row.performClick(); // the post opens with the new count
        Intent open = shadowOf(main).getNextStartedActivity();
        // The details screen is built from the intent that the row click started, so it loads the
        // post fresh and shows the server's count.
        DynamicDetailsActivity details = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        waitFor(() -> details.findViewById(R.id.txt_praise) != null);
        assertEquals("1", ((TextView) details.findViewById(R.id.txt_praise)).getText().toString());

        // A second click on the same row undoes the praise.
        row.findViewById(R.id.llPraise).performClick();
        waitFor(() -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((CheckBox) row.findViewById(R.id.cb_praise)).isChecked());
        SocialInfo now = SocialTestSupport.onServer(token, did);
        assertEquals(0, now.getPraiseList().getCount());
        // The server also clears the post's praised flag, not only its count.
        assertFalse(now.getDynamicInfo().isPraised());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsThePost() throws Exception {
        // Also stores the user's info, as MainActivity does after start-up, before the tab is
        // built.
        String token = SocialTestSupport.loginWithInfo(TestSupport.server(), "13800000001");
        RecyclerView recommend = feed(socialTab(), 0);
        waitFor(() -> contents(recommend).contains("今天家里的猫学会了开门"));
        int pos = contents(recommend).indexOf("今天家里的猫学会了开门");
        String did = ((SocialAdapter) recommend.getAdapter()).getData().get(pos).getDynamicInfo().getDynamicId();
        UserInfoSpf.INSTANCE.saveUserToken("expired"); // the session has lapsed on the server
        SocialTestSupport.row(recommend, pos).findViewById(R.id.btnAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMale).performClick(); // "删除"
        // Confirms the delete in the alert that follows the action dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(contents(recommend).contains("今天家里的猫学会了开门"));
        // The token from the real login is used here, because the app now holds "expired"; a
        // non-null post means the server kept it.
        assertNotNull(SocialTestSupport.onServer(token, did));
    }

    @Test
    public void aCommentMakesAMessageShownAndCleared() throws Exception {
        StubServer server = TestSupport.server();
        String other = TestSupport.login(server, "13800000002");
        Map<String, String> comment = new HashMap<>();
        comment.put("token", other);
        // The comment goes on a seeded post, made by the second user before the first user logs
        // in.
        comment.put("did", SocialTestSupport.postId(other, "今天家里的猫学会了开门"));
        comment.put("content", "门也会关吗");
        // blockingFirst waits for the comment to be stored before the next login and tab build.
        SocialTestSupport.api().postComment(comment).blockingFirst();
        TestSupport.login(server, "13800000001");
        View tab = socialTab();
        View tip = tab.findViewById(R.id.llMsgTip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        // The tab, built after the comment, reports one new message for the logged-in user.
        assertEquals("收到 1 条新消息", ((TextView) tab.findViewById(R.id.tvMsgTip)).getText().toString());

        tip.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The message screen is built from the intent that the tip's click started.
        DynamicMsgActivity msgs = Robolectric.buildActivity(DynamicMsgActivity.class, open).setup().get();
        RecyclerView list = msgs.findViewById(R.id.recyclerView);
        waitFor(() -> ((MsgAdapter) list.getAdapter()).getData().size() == 1);
        View row = SocialTestSupport.row(list, 0);
        assertEquals("汪汪队长", ((TextView) row.findViewById(R.id.msg_name)).getText().toString());
        assertEquals("门也会关吗", ((TextView) row.findViewById(R.id.msg_text)).getText().toString());

        msgs.findViewById(R.id.btnClean).performClick();
        // Clearing needs the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((MsgAdapter) list.getAdapter()).getData().isEmpty());
        assertEquals("已清空全部消息", ShadowToast.getTextOfLatestToast());
        // The tip on the social tab hides once the messages are cleared.
        assertEquals(View.GONE, tip.getVisibility());
        // The server's read-message list for the stored token is empty too, so clearing reached
        // the server.
        assertTrue(SocialTestSupport.api().getUserMsgList("read", UserInfoSpf.INSTANCE.getUserToken())
                .blockingFirst().getRes().getMsgList().isEmpty());
    }

    @Test
    public void loggedOutPostingPraisingAndCommentingAskForLogin() throws Exception {
        // The stub server still runs, so the feed can load without a logged-in user.
        TestSupport.server();
        // Clears the stored user before the tab is built, so every guarded action sees no login.
        UserInfoSpf.INSTANCE.clear();
        View tab = socialTab();
        tab.findViewById(R.id.btn_post).performClick();
        assertEquals("当前操作需要登录哦~", loginPrompt());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work before reading the started activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView recommend = feed(tab, 0);
        // Only the three seeded posts are listed.
        waitFor(() -> contents(recommend).size() == 3);
        // Resets the shadow dialogs, so loginPrompt can only see a dialog that the next click
        // opens.
        ShadowAlertDialog.reset();
        View row = SocialTestSupport.row(recommend, 0);
        row.findViewById(R.id.llPraise).performClick();
        assertEquals("当前操作需要登录哦~", loginPrompt());
        // The praise is not applied while logged out.
        assertFalse(((CheckBox) row.findViewById(R.id.cb_praise)).isChecked());

        ShadowAlertDialog.reset();
        row.performClick();
        DynamicDetailsActivity details = Robolectric.buildActivity(DynamicDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> details.findViewById(R.id.txt_content) != null);
        ((TextView) details.findViewById(R.id.edit_comment)).setText("好");
        details.findViewById(R.id.btn_send).performClick();
        assertEquals("当前操作需要登录哦~", loginPrompt());
    }
}
