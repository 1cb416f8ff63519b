package com.veldedex.biansheng.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app on external storage. A folder name may start with a slash or not ("/veldedex/Avatars",
 * "veldedex/record"): both name the folder under the storage root. makeFilePath(dir, name) is the same path
 * as getFolderDir(dir) + "/" + name, so a file saved into getFolderDir is found by makeFilePath.
 */
public class FilePathUtil {

    /**
     * The path of the file in the folder; the folder is created if missing.
     */
    public static String makeFilePath(Context context, String dir, String fileName) {
        return new File(getFolderDir(context, dir), fileName).getAbsolutePath();
    }

    /**
     * The folder's absolute path (created if missing).
     */
    public static String getFolderDir(Context context, String dir) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
