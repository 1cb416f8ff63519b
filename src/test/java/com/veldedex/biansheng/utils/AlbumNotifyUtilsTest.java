/*
 * Runs under Robolectric, where ShadowMediaScannerConnection records each path and MIME type
 * handed to the media scanner, so the test can read back exactly what insertImageToMediaStore
 * passed on.
 */
package com.veldedex.biansheng.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Only a file that exists is added to the album: an empty path or a missing file never is. */
@RunWith(RobolectricTestRunner.class)
public class AlbumNotifyUtilsTest {

    @Test
    public void onlyAFileThatExistsIsAddedToTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The empty path goes through the overload that takes a width and height, and the missing
        // file through the shorter one, so both forms are seen to skip a bad path.
        AlbumNotifyUtils.insertImageToMediaStore(app, "", 0, 300, 300);
        AlbumNotifyUtils.insertImageToMediaStore(app, new File(app.getCacheDir(), "missing.jpg").getPath(), 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        File saved = new File(app.getCacheDir(), "saved.jpg");
        // Opening and closing the stream creates an empty file, so the path now exists on disk.
        new FileOutputStream(saved).close();
        AlbumNotifyUtils.insertImageToMediaStore(app, saved.getPath(), 0, 300, 300);
        // Comparing with a singleton means exactly one path was recorded, so the earlier calls
        // added nothing.
        assertEquals(Collections.singleton(saved.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(Collections.singleton("image/jpeg"), ShadowMediaScannerConnection.getSavedMimeTypes());
    }
}
