/*
 * File-system helpers for a byte copy between files, recursive delete, directory creation,
 * external-storage paths and existence checks. Both existence checks test CheckUtils.isEmpty
 * before calling exists, and copyTo and deleteDir use them as their first guard.
 */
package com.veldedex.biansheng.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * srcDir is read as a file and targetDir is written as one, through a 1024-byte buffer. The
     * source is deleted only after a successful flush when deleteOri is true, and the result of
     * that delete is not checked. An IOException returns false, and the streams close in finally
     * either way.
     */
    public static boolean copyTo(File srcDir, File targetDir ,boolean deleteOri) {
        if (!isFileExist(srcDir.getAbsolutePath())){
            return false;
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            // targetDir must have a parent, because getParentFile is used without a null check and
            // only IOException is caught.
            targetDir.getParentFile().mkdirs();
            targetDir.createNewFile();
            in = new BufferedInputStream(new FileInputStream(srcDir));
            out = new BufferedOutputStream(new FileOutputStream(targetDir));
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer,0,len);
            }
            out.flush();
            if (deleteOri){
                srcDir.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.closeIOQuietly(in,out);
        }
        return true;
    }

    public static void deleteDir(File dirFile) {
        if (dirFile == null || !isFileExist(dirFile)) {
            return;
        }
        if (dirFile.isDirectory()) {
            // Subdirectories are emptied by recursion and then removed by the same f.delete call.
            // A plain file passed in is left alone, since only directories are processed.
            for (File f : dirFile.listFiles()) {
                if (f.isDirectory()) {
                    deleteDir(f);
                }
                f.delete();
            }
            dirFile.delete();
        }
    }

    public static File getAndMkDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()){
            // The mkdirs result is not checked, so the returned File may still not exist.
            file.mkdirs();
        }
        return file;
    }

    public static File newRootFile(String fileName) {
        return new File(Environment.getExternalStorageDirectory(),fileName);
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isFileExist(String fileStr) {
        // Package-private, and it short-circuits on CheckUtils.isEmpty before building a File.
        return !CheckUtils.isEmpty(fileStr) && isFileExist(new File(fileStr));
    }

    public static boolean isFileExist(File file) {
        return !CheckUtils.isEmpty(file) && file.exists();
    }
}
