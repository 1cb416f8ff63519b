/*
 * Checks that the ids in com.tordavia.sdk.social.R equal the app's own R ids. It also checks that
 * they resolve at runtime to the expected string and to a layout that inflates.
 */
package com.veldedex.biansheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fixed ids of the hand-written com.tordavia.sdk.social.R point at the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class SocialResourcesTest {
    @Test
    public void socialRIdsResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(R.string.social_cancel, com.tordavia.sdk.social.R.string.social_cancel);
        assertEquals(R.string.social_wx_version_low_error, com.tordavia.sdk.social.R.string.social_wx_version_low_error);
        // The id resolves through the application's resources to the expected string.
        assertEquals("已取消", app.getString(com.tordavia.sdk.social.R.string.social_cancel));
        assertNotNull(LayoutInflater.from(app).inflate(com.tordavia.sdk.social.R.layout.activity_wxpay_call_back, null));
    }
}
