/*
 * Robolectric tests cover DynamicDetailsActivity, the post detail screen, against the stub server:
 * the header and comments, commenting and replying, paging, missing info, deleting, reporting, and
 * error branches. open(phone, content) starts the server, logs in, finds the post by its text,
 * opens it and waits for comments. It also fills server, token and did for later assertions.
 * open(did) only builds the screen and waits for its header. Dialog helpers confirm the latest
 * alert or click the header sheet's single action and return its label.
 */
package com.veldedex.biansheng.ui.social;

import static com.veldedex.biansheng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.datas.SocialInfo;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.adapter.CommentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialDetailsTest {
    private static final String CAT_POST = "今天家里的猫学会了开门"; // by 13800000001, commented by 13800000002
    /**
     * Set by open(phone, content), or directly by a test; the paging test sets server and token
     * but not did.
     */
    private StubServer server;
    private String token;
    private String did;

    private DynamicDetailsActivity open(String phone, String content) throws Exception {
        server = TestSupport.server();
        token = SocialTestSupport.loginWithInfo(server, phone);
        did = SocialTestSupport.postId(token, content);
        DynamicDetailsActivity a = open(did);
        // Waits for at least one comment, so this overload suits only posts that already have
        // comments.
        waitFor(() -> comments(a).getAdapter().getItemCount() > 0);
        return a;
    }

    private static DynamicDetailsActivity open(String did) throws Exception {
        Intent intent = new Intent().putExtra("dynamicId", did);
        DynamicDetailsActivity a = Robolectric.buildActivity(DynamicDetailsActivity.class, intent).setup().get();
        // txt_content is null until the header is bound (see the empty-id case), so this waits for
        // the post info to load.
        waitFor(() -> a.findViewById(R.id.txt_content) != null);
        return a;
    }

    private static RecyclerView comments(DynamicDetailsActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void send(DynamicDetailsActivity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.edit_comment)).setText(text);
        // Sends whatever text was set, including blanks, so the screen's own check can be tested.
        a.findViewById(R.id.btn_send).performClick();
    }

    private static void confirm() {
        // Confirms the most recent alert through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The header's action sheet: its one button's label, then a click on it. */
    private static String sheetAction(DynamicDetailsActivity a) {
        // btnAction is looked up inside the header; the sheet's one button has the id btnMale, and
        // its label depends on who owns the post.
        a.findViewById(R.id.appBarLayout).findViewById(R.id.btnAction).performClick();
        TextView action = ShadowDialog.getLatestDialog().findViewById(R.id.btnMale);
        String label = action.getText().toString();
        action.performClick();
        return label;
    }

    @Test
    public void detailShowsPostAndComments() throws Exception {
        // Opened as the commenter, not the author, so the header shows the author's name.
        DynamicDetailsActivity a = open("13800000002", CAT_POST);
        View header = a.findViewById(R.id.appBarLayout);
        assertEquals(CAT_POST, text(header, R.id.txt_content));
        assertEquals("喵星人小橘", text(header, R.id.txt_user_name));
        assertEquals("1", text(header, R.id.txt_praise));
        assertEquals("1", text(header, R.id.txt_comment));
        assertEquals("太聪明了", text(SocialTestSupport.row(comments(a), 0), R.id.txt_comment_content));
    }

    @Test
    public void commentAndReplyGoOnTopAndToTheServer() throws Exception {
        DynamicDetailsActivity a = open("13800000001", CAT_POST);
        // Opened as the author; the new comment must appear at row 0 and raise the adapter data to
        // 2.
        send(a, "再来一张");
        waitFor(() -> ((CommentAdapter) comments(a).getAdapter()).getData().size() == 2);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("再来一张", text(SocialTestSupport.row(comments(a), 0), R.id.txt_comment_content));

        SocialTestSupport.row(comments(a), 1).performClick(); // the other user's comment: a reply to it
        assertEquals("回复汪汪队长", ((EditText) a.findViewById(R.id.edit_comment)).getHint().toString());
        send(a, "谢谢");
        waitFor(() -> ((CommentAdapter) comments(a).getAdapter()).getData().size() == 3);
        // A reply is shown as "回复<name>：<text>", and on the server as "<text>><original>"; the
        // server list is newest first too.
        assertEquals("回复汪汪队长：谢谢", text(SocialTestSupport.row(comments(a), 0), R.id.txt_comment_content));
        assertEquals(Arrays.asList("谢谢>太聪明了", "再来一张", "太聪明了"), SocialTestSupport.commentsOnServer(did));
    }

    @Test
    public void commentsPageOnPastTheSecondPage() throws Exception {
        // Set up by hand because open(phone, content) looks up a post by its text and waits for
        // existing comments.
        server = TestSupport.server();
        token = SocialTestSupport.loginWithInfo(server, "13800000002");
        Map<String, String> comment = new HashMap<>();
        comment.put("token", token);
        comment.put("did", SocialTestSupport.post(token, "评论很多的帖子"));
        // 25 comments mean three loads at a page size of 10.
        for (int i = 1; i <= 25; i++) {
            comment.put("content", "评论" + i);
            SocialTestSupport.api().postComment(comment).blockingFirst();
        }
        DynamicDetailsActivity a = open(comment.get("did"));
        SocialTestSupport.pageToEnd(comments(a)); // pages of 10: 10, 20, then the last 5
        assertEquals(25, ((CommentAdapter) comments(a).getAdapter()).getData().size());
        // Row 24 holds "评论1", the first posted, so the newest comments come first.
        assertEquals("评论1", text(SocialTestSupport.row(comments(a), 24), R.id.txt_comment_content));
    }

    @Test
    public void aDetailWithoutDynamicOrUserInfoSkipsThoseBlocks() throws Exception {
        DynamicDetailsActivity a = open("13800000002", CAT_POST);
        a.onLoadSocialInfo(new SocialInfo()); // the header is bound again, with nothing but counts
        // The content from the earlier binding stays, while ivSex is hidden for lack of user info.
        assertEquals(CAT_POST, text(a.findViewById(R.id.appBarLayout), R.id.txt_content));
        assertEquals(View.GONE, a.findViewById(R.id.ivSex).getVisibility());
        // With an empty dynamicId the screen has no header yet, and empty info must not create
        // one.
        DynamicDetailsActivity first = Robolectric.buildActivity(DynamicDetailsActivity.class,
                new Intent().putExtra("dynamicId", "")).setup().get();
        first.onLoadSocialInfo(new SocialInfo()); // no style: no header
        assertNull(first.findViewById(R.id.txt_content));
    }

    @Test
    public void ownCommentAndOwnPostAreDeleted() throws Exception {
        DynamicDetailsActivity a = open("13800000002", CAT_POST);
        // As 13800000002 the only comment is the user's own, so a long press offers to delete it.
        SocialTestSupport.row(comments(a), 0).performLongClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("删除这条评论"));
        confirm();
        waitFor(() -> ((CommentAdapter) comments(a).getAdapter()).getData().isEmpty());
        assertEquals(Collections.emptyList(), SocialTestSupport.commentsOnServer(did));

        String own = SocialTestSupport.post(token, "我的帖子");
        DynamicDetailsActivity mine = open(own);
        // On the user's own post the sheet offers "删除"; confirming closes the screen and removes
        // the post from the server.
        assertEquals("删除", sheetAction(mine));
        confirm();
        waitFor(mine::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(SocialTestSupport.onServer(token, own));
    }

    @Test
    public void reportIsSentAndAnEmptyReasonRefused() throws Exception {
        DynamicDetailsActivity a = open("13800000002", CAT_POST);
        // On another user's post the sheet offers "举报", which starts DynamicReportActivity.
        assertEquals("举报", sheetAction(a));
        Intent next = shadowOf(a).getNextStartedActivity();
        DynamicReportActivity r = Robolectric.buildActivity(DynamicReportActivity.class, next).setup().get();
        // With no reason chosen and nothing typed, the report is refused with a toast.
        r.findViewById(R.id.btnReport).performClick();
        assertEquals("请补充说明举报原因", ShadowToast.getTextOfLatestToast());
        RadioButton ad = r.findViewById(R.id.rbReportAd);
        ad.setChecked(true);
        ((EditText) r.findViewById(R.id.etInput)).setText("一直发广告");
        r.findViewById(R.id.btnReport).performClick();
        waitFor(r::isFinishing);
        assertEquals("您的举报已提交，我们会尽快核实处理", ShadowToast.getTextOfLatestToast());
        // The server keeps the chosen button's label as type, with the post id and the typed text.
        Map<String, String> kept = server.reports().get(0);
        assertEquals(Arrays.asList(ad.getText().toString(), did, "一直发广告"),
                Arrays.asList(kept.get("type"), kept.get("did"), kept.get("content")));
    }

    @Test
    public void blankCommentDeletedPostAndNetworkFailureTakeTheirBranches() throws Exception {
        DynamicDetailsActivity a = open("13800000002", CAT_POST);
        // Whitespace-only text is refused, and the server still holds its one comment.
        send(a, "  ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SocialTestSupport.commentsOnServer(did).size());

        // A post deleted right away gives an id the server no longer knows.
        String gone = SocialTestSupport.post(token, "马上删掉");
        SocialTestSupport.api().delDynamic(gone, token).blockingFirst();
        Robolectric.buildActivity(DynamicDetailsActivity.class, new Intent().putExtra("dynamicId", gone)).setup();
        waitFor(() -> "该条内容不存在".equals(ShadowToast.getTextOfLatestToast()));

        String serverUrl = System.getProperty(StubServer.PROPERTY);
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:1"); // nothing listens there
        try {
            Robolectric.buildActivity(DynamicDetailsActivity.class, new Intent().putExtra("dynamicId", did)).setup();
            // The info and comment requests fail separately, each with its own toast.
            waitFor(() -> ShadowToast.showedToast("基本信息请求失败") && ShadowToast.showedToast("评论列表请求失败"));
        } finally {
            // Restored in finally so nothing after this test reaches the dead port.
            System.setProperty(StubServer.PROPERTY, serverUrl);
        }
    }
}
