/*
 * Tests the emoji, wallpaper and avatar detail screens. Each test resets the stub server, sets up
 * the device's apps through AlbumItems.device, builds a detail intent and opens it with
 * AlbumItems.open. It then presses a button and checks the toasts, the files under external
 * storage, the media scanner and the intents started. The prompt helper covers the dialog shown
 * when a companion app is missing. The last tests pin down the app-store mode and the reuse of
 * files already saved.
 */
package com.veldedex.biansheng.ui.album;

import static com.veldedex.biansheng.ui.album.AlbumItems.AVATAR_APP;
import static com.veldedex.biansheng.ui.album.AlbumItems.EMOJI_APP;
import static com.veldedex.biansheng.ui.album.AlbumItems.WALLPAPER_APP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import com.ixdetro.adsdk.service.DownloadService;
import com.veldedex.biansheng.R;
import com.veldedex.biansheng.TestSupport;
import com.veldedex.biansheng.server.StubServer;
import com.veldedex.biansheng.utils.DialogUtils;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The emoji, wallpaper and avatar detail screens: save, share, set wallpaper, and the companion-app prompt. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsTest {

    @Test
    public void saveWritesTheFileAddsItToTheAlbumAndASecondSaveSaysItExists() throws Exception {
        StubServer server = TestSupport.server();
        // All three companion packages are passed here; the prompt test passes none and gets the
        // dialogs these tests must not see.
        AlbumItems.device(EMOJI_APP, WALLPAPER_APP, AVATAR_APP);
        // Index 1 of e01 and e02 picks e02, which is saved as
        // veldedex/Bags/profile_300x300_e02.jpg.
        save(AlbumItems.emoji(server, 1, "e01", "e02"), "veldedex/Bags/profile_300x300_e02.jpg", "表情已经存在");
        save(AlbumItems.wallpaper(server, 0, "w07"), "veldedex/HDWallpapers/profile_hd_wallpaper_w07.jpg", "壁纸已经存在");
        save(AlbumItems.avatar(server, 1, "a01", "a02"), "veldedex/Avatars/profile_300x300_a02.jpg", "头像已经存在");
    }

    /**
     * The first tap saves in the background, so the test waits for the success toast, then checks
     * that the file is non-empty and was given to the media scanner.
     */
    private static void save(Intent intent, String path, String exists) throws Exception {
        Activity detail = AlbumItems.open(intent);
        File file = new File(Environment.getExternalStorageDirectory(), path);
        detail.findViewById(R.id.btnDownload).performClick();
        TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        detail.findViewById(R.id.btnDownload).performClick();
        // The exists toast is checked without waiting because the second tap finds the file during
        // the click itself.
        assertEquals(exists, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsTheShareSheetWithTheFile() throws Exception {
        StubServer server = TestSupport.server();
        AlbumItems.device();
        // An emoji is shared as a gif with type image/gif, while wallpapers and avatars go out as
        // image/jpg.
        share(AlbumItems.emoji(server, 0, "e03"), "image/gif", "veldedex/Bags/profile_300x300_e03.gif");
        share(AlbumItems.wallpaper(server, 0, "w02"), "image/jpg", "veldedex/HDWallpapers/profile_hd_wallpaper_w02.jpg");
        share(AlbumItems.avatar(server, 0, "a03"), "image/jpg", "veldedex/Avatars/profile_300x300_a03.jpg");
    }

    private static void share(Intent intent, String type, String path) throws Exception {
        Activity detail = AlbumItems.open(intent);
        detail.findViewById(R.id.btnShare).performClick();
        // Peeking leaves the intent in place, and the next line then takes it.
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content uri named after the saved file, and the file must exist
        // and hold data.
        assertEquals("content", uri.getScheme());
        File file = new File(Environment.getExternalStorageDirectory(), path);
        assertEquals(file.getName(), uri.getLastPathSegment());
        assertTrue(file.length() > 0);
    }

    @Test
    public void setWallpaperSetsItAndGoesHome() throws Exception {
        StubServer server = TestSupport.server();
        Application app = AlbumItems.device(WALLPAPER_APP);
        Activity detail = AlbumItems.open(AlbumItems.wallpaper(server, 0, "w05"));
        detail.findViewById(R.id.btnSetWallpaper).performClick();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // The wallpaper is set in the background, so the test polls until the system bitmap is
        // present.
        TestSupport.waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals("桌面壁纸设置成功", ShadowToast.getTextOfLatestToast());
        // After a successful set the screen starts the home screen.
        assertTrue(shadowOf(detail).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A saved file cut short cannot be decoded: the failure is reported.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File cut = new File(Environment.getExternalStorageDirectory(), "veldedex/HDWallpapers/profile_hd_wallpaper_w06.jpg");
        Files.write(cut.toPath(), new byte[]{1, 2, 3});
        Activity other = AlbumItems.open(AlbumItems.wallpaper(server, 0, "w06"));
        other.findViewById(R.id.btnSetWallpaper).performClick();
        assertEquals("桌面壁纸设置失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void withoutTheCompanionAppThePromptOffersItsDownload() throws Exception {
        StubServer server = TestSupport.server();
        Application app = AlbumItems.device();
        // With app-store mode off, the prompt downloads the companion app itself instead of
        // opening a market page.
        DialogUtils.setIsAppStore(false);
        prompt(AlbumItems.emoji(server, 0, "e01"), R.id.btnDownload, "下载斗图表情,可体验完整功能哦~");
        Intent emoji = shadowOf(app).getNextStartedService();
        assertEquals("emoji.apk", emoji.getStringExtra("storeFileName"));
        assertTrue(emoji.getStringExtra("downloadUrl").startsWith("https://"));
        // External storage has to be mounted before DownloadService can write the apk; the test
        // then runs the service by hand.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(DownloadService.class, emoji).create().startCommand(0, 1);
        // The installer is started only once the file is saved, so its intent's arrival marks the
        // end of the download.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // the installer, once it is saved
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "JDownload/emoji.apk").length() > 0);
        prompt(AlbumItems.wallpaper(server, 0, "w01"), R.id.btnSetWallpaper, "下载哈喽壁纸,可体验完整功能哦~");
        assertEquals("wallpaper.apk", shadowOf(app).getNextStartedService().getStringExtra("storeFileName"));
        prompt(AlbumItems.avatar(server, 0, "a01"), R.id.btnDownload, "下载哈喽头像,可体验完整功能哦~");
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("downloadUrl").endsWith("/avatar.apk"));
        // The avatar's download button opened the prompt instead of saving the image, so no file
        // was written.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "veldedex/Avatars/profile_300x300_a01.jpg").exists());
    }

    /** Taps the button, checks the prompt's text and taps its download button; returns the screen. */
    private static Activity prompt(Intent intent, int button, String message) throws Exception {
        Activity detail = AlbumItems.open(intent);
        detail.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        dialog.findViewById(R.id.downloadBtn).performClick();
        // The download button also closes the dialog.
        assertFalse(dialog.isShowing());
        return detail;
    }

    // ---- the rules these rest on

    @Test
    public void inAppStoreModeThePromptOpensTheMarketOrSaysItIsMissing() throws Exception {
        StubServer server = TestSupport.server();
        Application app = AlbumItems.device();
        // The app-store flag is static and outlives this test, so finally sets it back to false
        // for the others.
        DialogUtils.setIsAppStore(true);
        try {
            Activity detail = prompt(AlbumItems.wallpaper(server, 0, "w01"), R.id.btnDownload, "下载哈喽壁纸,可体验完整功能哦~");
            Intent market = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            // The market intent names the wallpaper app's package, and no download service is
            // started.
            assertEquals("market://details?id=" + WALLPAPER_APP, market.getDataString());
            assertNull(shadowOf(app).getNextStartedService());

            // With activity checks on, an intent that no installed activity handles is refused, so
            // the market link fails and the missing-market toast shows.
            shadowOf(app).checkActivities(true);
            prompt(AlbumItems.avatar(server, 0, "a01"), R.id.btnDownload, "下载哈喽头像,可体验完整功能哦~");
            assertEquals("您还没有安装 Google Play", ShadowToast.getTextOfLatestToast());
        } finally {
            DialogUtils.setIsAppStore(false);
        }
    }

    @Test
    public void aFileAlreadyThereIsNotFetchedAgain() throws Exception {
        StubServer server = TestSupport.server();
        AlbumItems.device(AVATAR_APP, EMOJI_APP);
        // A one-byte avatar already on disk makes save report that it exists, and share uses the
        // file as it is: its length stays 1.
        File avatar = new File(Environment.getExternalStorageDirectory(), "veldedex/Avatars/profile_300x300_a09.jpg");
        avatar.getParentFile().mkdirs();
        Files.write(avatar.toPath(), new byte[]{1});
        Activity detail = AlbumItems.open(AlbumItems.avatar(server, 0, "a09"));
        detail.findViewById(R.id.btnDownload).performClick();
        assertEquals("头像已经存在", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btnShare).performClick();
        assertNotNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(1, avatar.length());

        // An emoji is saved as its static jpg but shared as its gif: a saved jpg does not stand for the gif.
        File gif = new File(Environment.getExternalStorageDirectory(), "veldedex/Bags/profile_300x300_e09.gif");
        gif.getParentFile().mkdirs();
        Files.write(gif.toPath(), new byte[]{1});
        Activity emoji = AlbumItems.open(AlbumItems.emoji(server, 0, "e09"));
        emoji.findViewById(R.id.btnShare).performClick();
        assertNotNull(shadowOf(emoji).getNextStartedActivity());
        emoji.findViewById(R.id.btnDownload).performClick();
        TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The download saved the static jpg and left the gif alone: it still holds its single
        // byte.
        assertEquals(1, gif.length());
    }
}
