/*
 * Robolectric tests for DynamicPostActivity: a text-only post, then a post with two pictures
 * chosen by handing the screen a picker result. After both posts, a newly built MainActivity's
 * newest feed is checked for their order, text and image count. One uploaded image is also
 * compared byte for byte with what its URL serves. write builds the screen with its text set,
 * picked copies a stub image into the cache as the picker's LocalMedia, and fetch downloads a
 * URL's bytes.
 */
package com.veldedex.biansheng.ui.social;

import static com.veldedex.biansheng.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.datas.SocialInfo;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.ui.adapter.SocialAdapter;
import com.veldedex.biansheng.ui.main.MainActivity;
import com.veldedex.biansheng.ui.widget.NineGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialPostTest {

    /**
     * Builds a fresh post screen and fills in its text field.
     */
    private static DynamicPostActivity write(String text) {
        DynamicPostActivity a = Robolectric.buildActivity(DynamicPostActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etPost)).setText(text);
        return a;
    }

    /** A picked image as the picker returns it: a real image file and its compressed copy in the cache. */
    private static LocalMedia picked(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Files.copy fails if the target file already exists, so each name can be picked only once
        // per test.
        Files.copy(Paths.get("stubs/server/data/images", name), f.toPath());
        LocalMedia m = new LocalMedia(f.getPath());
        // The path and the compress path point to the same copied file.
        m.setCompressPath(f.getPath());
        return m;
    }

    @Test
    public void postsWithTextOnlyAndWithTwoPicturesShowInTheNewestFeed() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.login(server, "13800000002");
        DynamicPostActivity text = write("只有文字");
        text.findViewById(R.id.btnPost).performClick();
        // The screen finishes once the post has gone through, and the success toast is then
        // checked.
        waitFor(text::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        DynamicPostActivity pics = write("两张图");
        RecyclerView grid = pics.findViewById(R.id.recyclerView);
        ((ViewGroup) SocialTestSupport.row(grid, 0)).getChildAt(0).performClick(); // the add tile opens the picker
        // The picker's launch intent is captured so that the result can be delivered back to it.
        ShadowActivity.IntentForResult pick = shadowOf(pics).getNextStartedActivityForResult();
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(picked("cat_1.png"));
        chosen.add(picked("dog_1.png"));
        // The two files are handed back under the picker's selection extra, as a real pick would
        // return them.
        shadowOf(pics).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        assertEquals(3, grid.getAdapter().getItemCount()); // two pictures and the add tile
        pics.findViewById(R.id.btnPost).performClick();
        waitFor(pics::isFinishing);

        // Built after both posts exist, so the newest feed's first load includes them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView newest = SocialTestSupport.feed(SocialTestSupport.socialTab(main), 1);
        // At least two rows are awaited, since seeded posts follow the new ones.
        waitFor(() -> ((SocialAdapter) newest.getAdapter()).getData().size() >= 2);
        List<SocialInfo> rows = ((SocialAdapter) newest.getAdapter()).getData();
        // Newest first: the picture post, made second, leads.
        assertEquals("两张图", rows.get(0).getDynamicInfo().getContent());
        assertEquals("只有文字", rows.get(1).getDynamicInfo().getContent());
        assertEquals(0, rows.get(1).getDynamicInfo().getImageUrls().size());
        NineGridView nine = SocialTestSupport.row(newest, 0).findViewById(R.id.nine_grid_view);
        // One grid child per uploaded picture.
        assertEquals(2, nine.getChildCount());
        List<String> urls = rows.get(0).getDynamicInfo().getImageUrls();
        // The second picture's served bytes equal the picked file's, so the upload stored it
        // unchanged and kept its position.
        assertArrayEquals(Files.readAllBytes(Paths.get(chosen.get(1).getPath())), fetch(urls.get(1)));
    }

    /**
     * Reads the stream in 8 KiB chunks until read returns -1, and closes the stream through
     * try-with-resources.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
