/*
 * Makes saved images and videos visible to the device gallery, either through a media-scanner
 * broadcast or by inserting a MediaStore row. Each entry point first checks through FileUtils that
 * the file exists and returns silently if it does not. The insert methods share
 * initCommonContentValues for the name, dates, path and size, then add type-specific columns and a
 * MIME type guessed from the file suffix. From Android Q onward, images go through
 * MediaScannerConnection instead of an insert. The shorter overloads pass zero width and height,
 * which leaves those columns unset.
 */
package com.veldedex.biansheng.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class AlbumNotifyUtils {
    public static final String TAG = "AlbumNotifyUtils";

    public static void notifyScanDcim(Context context, String filePath) {
        scanFile(context, filePath);
    }

    public static void insertVideoToMediaStore(Context context, String path, long dateAdded,
                                               long duration) {
        insertVideoToMediaStore(context, path, dateAdded, 0, 0, duration);
    }

    public static void insertImageToMediaStore(Context context, String path, long dateAdded) {
        insertImageToMediaStore(context, path, dateAdded, 0, 0);
    }

    /**
     * 通过发送广播的方式扫描文件添加到数据库
     *
     * @param context
     * @param filePath
     */
    private static void scanFile(Context context, String filePath) {
        if (!checkFile(filePath)) {
            return;
        }

        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index this
        // single path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * dateAdded is in milliseconds, while DATE_ADDED and DATE_MODIFIED hold seconds, hence the
     * division. For example, 1500000000123 becomes 1500000000. SIZE is file.length() read at the
     * moment the values are built.
     */
    private static ContentValues initCommonContentValues(String path, long dateAdded) {
        ContentValues values = new ContentValues();
        File file = new File(path);
        final long createTime = getTimeWrap(dateAdded);
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    /**
     * 宽高字段仅在 SDK 大于 16 时写入
     */
    public static void insertImageToMediaStore(Context context, String imagePath, long dateAdded,
                                               int width, int height) {
        if (!checkFile(imagePath)) {
            return;
        }
        // The scan callback is null, so nothing reports when scanning ends, and no ContentValues
        // are built on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 自 Q 起(分区存储) MediaProvider 拒绝写入 _data: 改由媒体扫描把已保存的文件加入相册
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{imagePath},
                    new String[]{getPhotoMimeType(imagePath)}, null);
            return;
        }

        // A non-positive dateAdded becomes the current time. The same value feeds the seconds
        // columns and DATE_TAKEN, which stays in milliseconds.
        final long createTime = getTimeWrap(dateAdded);
        ContentValues values = initCommonContentValues(imagePath, createTime);
        values.put(MediaStore.Images.Media.DATE_TAKEN, createTime);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // SDK_INT > JELLY_BEAN means API 17 and up. Zero or negative sizes are left out, so the
        // short overload writes no width or height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                values.put(MediaStore.MediaColumns.WIDTH, width);
            }
            if (height > 0) {
                values.put(MediaStore.MediaColumns.HEIGHT, height);
            }
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, getPhotoMimeType(imagePath));

        // Inserted through the application context's resolver. The returned Uri is ignored.
        context.getApplicationContext()
               .getContentResolver()
               .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * 宽高字段仅在 SDK 大于 16 时写入
     */
    public static void insertVideoToMediaStore(Context context, String path, long dateAdded,
                                               int width, int height, long duration) {
        if (!checkFile(path)) {
            return;
        }
        final long createTime = getTimeWrap(dateAdded);
        ContentValues values = initCommonContentValues(path, createTime);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, createTime);
        // A duration of 0 or less leaves DURATION unset.
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                values.put(MediaStore.MediaColumns.WIDTH, width);
            }
            if (height > 0) {
                values.put(MediaStore.MediaColumns.HEIGHT, height);
            }
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, getVideoMimeType(path));

        // Unlike the image insert, this uses the caller's context resolver directly rather than
        // the application context.
        context.getContentResolver()
               .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    }

    private static boolean isSystemDcim(String videoPath) {
        return videoPath.toLowerCase()
                        .contains("dcim") || videoPath.toLowerCase()
                                                      .contains("camera");
    }

    private static String getPhotoMimeType(String path) {
        String lowerCase = path.toLowerCase();

        final String mimeType;
        // Matches the suffix without a dot, and toLowerCase makes the match case-insensitive. For
        // example, photo.PNG gives image/png, and an unknown suffix falls back to image/jpeg.
        if (lowerCase.endsWith("jpg") || lowerCase.endsWith("jpeg")) {
            mimeType = "image/jpeg";
        } else if (lowerCase.endsWith("png")) {
            mimeType = "image/png";
        } else if (lowerCase.endsWith("gif")) {
            mimeType = "image/gif";
        } else {
            mimeType = "image/jpeg";
        }

        return mimeType;
    }

    private static String getVideoMimeType(String path) {
        String lowerCase = path.toLowerCase();

        final String mimeType;
        // mp4 and mpeg4 give video/mp4, 3gp gives video/3gpp, and any other suffix falls back to
        // video/mp4.
        if (lowerCase.endsWith("mp4") || lowerCase.endsWith("mpeg4")) {
            mimeType = "video/mp4";
        } else if (lowerCase.endsWith("3gp")) {
            mimeType = "video/3gpp";
        } else {
            mimeType = "video/mp4";
        }

        return mimeType;
    }

    /**
     * @param time
     * @return time 不大于 0 时返回当前时间
     */
    private static long getTimeWrap(long time) {
        if (time <= 0) {
            return System.currentTimeMillis();
        } else {
            return time;
        }

    }

    /**
     * @param path
     * @return true:文件存在
     */
    private static boolean checkFile(String path) {
        return FileUtils.isFileExist(path);
    }

}
