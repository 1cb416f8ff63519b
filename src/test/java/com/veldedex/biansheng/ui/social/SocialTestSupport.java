package com.veldedex.biansheng.ui.social;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavia.nethelper.RetrofitHelper;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.api.IApiService;
import com.veldedex.biansheng.api.UserInfoSpf;
import com.veldedex.biansheng.datas.CommentInfo;
import com.veldedex.biansheng.datas.SocialInfo;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.main.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The social tests' shared steps: a logged-in user as the app holds one, posts made beforehand, the
 * server's state read through the app's own API, rows and tabs of the real screens. */
public final class SocialTestSupport {
    private SocialTestSupport() {
    }

    static IApiService api() {
        return RetrofitHelper.getInstance().createService(IApiService.class);
    }

    /** Logs the phone's user in and keeps its info, as MainActivity does after start-up. */
    static String loginWithInfo(StubServer server, String phone) {
        String token = TestSupport.login(server, phone);
        UserInfoSpf.INSTANCE.saveUserInfo(api().getUserInfo(token, "0").blockingFirst().getRes());
        return token;
    }

    /** A post by the token's user, made on the server; returns its id. */
    static String post(String token, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("imgs", "");
        map.put("token", token);
        return api().postDynamic(map).blockingFirst().getRes();
    }

    /** Id of the post with this text, as the newest feed lists it. */
    static String postId(String token, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("skip", "0");
        map.put("limit", "50");
        map.put("token", token);
        for (SocialInfo s : api().getDynamicNewList(map).blockingFirst().getRes()) {
            if (content.equals(s.getDynamicInfo().getContent())) return s.getDynamicInfo().getDynamicId();
        }
        return null;
    }

    /** The post as the server holds it now (null when gone). */
    static SocialInfo onServer(String token, String did) {
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("token", token);
        return api().getDynamicById(map).blockingFirst().getRes();
    }

    /** The post's comments on the server, newest first: "content" or "content>reply-to-comment-content". */
    static List<String> commentsOnServer(String did) {
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("skip", "0");
        map.put("limit", "50");
        List<String> out = new ArrayList<>();
        for (CommentInfo c : api().getDynamicCommentList(map).blockingFirst().getRes()) {
            out.add(c.getCommentContent() + (c.isReply() ? ">" + c.getParentInfo().getCommentContent() : ""));
        }
        return out;
    }

    /** The list's row at the position, scrolled into sight and laid out (so that it can be clicked); null once a
     * page that landed meanwhile left the list shorter. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        for (int i = 0; i < 20 && list.findViewHolderForAdapterPosition(position) == null
                && position < list.getAdapter().getItemCount(); i++) {
            list.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Scrolls the list to its end, so that its load-more row binds. */
    public static void scrollToEnd(RecyclerView list) {
        row(list, list.getAdapter().getItemCount() - 1);
    }

    /** Scrolls the list to its end until its load-more row says that the feed has ended. */
    public static void pageToEnd(RecyclerView list) throws Exception {
        TestSupport.waitFor(() -> {
            View last = row(list, list.getAdapter().getItemCount() - 1); // a page may land meanwhile
            return last instanceof TextView && "没有更多了".equals(((TextView) last).getText().toString());
        });
    }

    /**
     * Scrolls the list to its top, pulls its refresh layout down by a finger's drag past the header, lets go, and
     * waits until the refresh has landed (its header says so).
     */
    public static void pullToRefresh(RecyclerView list) throws Exception {
        list.scrollToPosition(0); // the list may be empty
        shadowOf(Looper.getMainLooper()).idle();
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
        TextView header = (TextView) ((ViewGroup) layout).getChildAt(0);
        TestSupport.waitFor(() -> "刷新完成".equals(header.getText().toString()));
    }

    /** The social tab of the real MainActivity, shown through its tab bar. */
    static View socialTab(MainActivity main) throws Exception {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.cTabLayout)).getChildAt(0)).getChildAt(2).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("sf").getView();
        TestSupport.waitFor(() -> ((ViewGroup) tab.findViewById(R.id.viewPager)).getChildCount() == 2);
        return tab;
    }

    /** The feed of the social tab's page: 0 recommended, 1 newest (shown). */
    static RecyclerView feed(View tab, int page) {
        ViewPager pager = tab.findViewById(R.id.viewPager);
        pager.setCurrentItem(page);
        return pager.getChildAt(page).findViewById(com.luck.picture.lib.R.id.recyclerView);
    }
}
