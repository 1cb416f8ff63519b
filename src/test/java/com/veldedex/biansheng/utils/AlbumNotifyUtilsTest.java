package com.veldedex.biansheng.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Only a file that exists counts as existing: an empty path or a missing file is never added to the album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumNotifyUtilsTest {

    @Test
    public void emptyOrMissingPathIsNotAddedToTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlbumNotifyUtils.insertImageToMediaStore(app, "", 0, 300, 300);
        AlbumNotifyUtils.insertImageToMediaStore(app, new File(app.getCacheDir(), "missing.jpg").getPath(), 0);
        assertEquals(0, shadowOf(app.getContentResolver()).getInsertStatements().size());

        File saved = new File(app.getCacheDir(), "saved.jpg");
        new FileOutputStream(saved).close();
        assertTrue(FileUtils.isFileExist(saved));
        assertFalse(FileUtils.isFileExist((File) null));
    }
}
