/*
 * Tests for UserDynamicActivity. For the logged-in user, the page opened from the profile tab
 * shows their name, signature and their own posts only. An unknown user id gives a "content
 * missing" toast and an empty name. A missing id gives a "user does not exist" toast and finishes
 * the screen. The unknown user's posts answer, which carries no list, must not raise an error
 * through RxJava's global handler. setUp starts the stub server and clears the stored user before
 * each test, and texts collects every TextView's text under a view.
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
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** UserDynamicActivity: a user's info and posts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDynamicTest {
    @Before
    public void setUp() {
        TestSupport.server();
        // Clears the stored user, so only a test that logs in has a token.
        UserInfoSpf.INSTANCE.clear();
    }

    @Test
    public void ownPostsPageShowsInfoAndPosts() throws Exception {
        TestSupport.login(TestSupport.server(), PHONE);
        MainActivity m = profileTab().get();
        // The entry is clicked only once it is visible.
        waitFor(() -> m.findViewById(R.id.rlDynamic).getVisibility() == View.VISIBLE);
        m.findViewById(R.id.rlDynamic).performClick();
        UserDynamicActivity page = next(m, UserDynamicActivity.class).get();
        // Waits for both the name and a post, so the reads below see a fully loaded page.
        waitFor(() -> "喵星人小橘".equals(text(page, R.id.tvName)) && texts(page.findViewById(R.id.recyclerView))
                .contains("橘猫三连拍"));
        assertEquals("每天都要晒太阳", text(page, R.id.tvSign));
        List<String> shown = texts(page.findViewById(R.id.recyclerView));
        assertTrue(shown.contains("今天家里的猫学会了开门"));
        // A post that is not this user's stays off the list.
        assertFalse(shown.contains("遛狗回来，累趴了"));
    }

    @Test
    public void unknownOrMissingUserIsReported() throws Exception {
        // "u999" is an id the server does not know.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), UserDynamicActivity.class).putExtra("userId", "u999");
        UserDynamicActivity page = Robolectric.buildActivity(UserDynamicActivity.class, unknown).setup().get();
        waitFor(() -> "该条内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The name stays empty when the user lookup fails.
        assertEquals("", text(page, R.id.tvName));
        // Built with no userId extra at all, which gives the other toast and finishes the screen.
        page = Robolectric.buildActivity(UserDynamicActivity.class).setup().get();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void postsOfAnUnknownUserAreAnEmptyList() throws Exception {
        List<Throwable> errors = new ArrayList<>(); // what a callback threw (the app would crash)
        // Errors that RxJava passes to its global handler are collected here instead of crashing
        // the test thread.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            Intent unknown = new Intent(RuntimeEnvironment.getApplication(), UserDynamicActivity.class).putExtra("userId", "u999");
            Robolectric.buildActivity(UserDynamicActivity.class, unknown).setup();
            waitFor(() -> "该条内容不存在".equals(ShadowToast.getTextOfLatestToast()));
            settle(500); // the answer to the posts' request, code -10 and no list, lands too
            assertEquals(Collections.emptyList(), errors);
        } finally {
            // Resets the handler to RxJava's default, so later tests do not share this list.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /**
     * Walks the view tree depth-first and adds each TextView's text; a row of a title and a body
     * adds two strings.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
