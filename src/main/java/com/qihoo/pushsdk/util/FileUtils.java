/*
 * Small file helpers that treat an empty path as failure and report problems as false or a size of
 * 0.
 */
package com.qihoo.pushsdk.util;

import java.io.File;

public class FileUtils {

    private static String PERMISSIONS[] = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};


    public static boolean createDir(String dirPath) {
        if (StringUtils.isEmpty(dirPath)) {
            return false;
        } else {
            File destDir = new File(dirPath);
            // An existing directory counts as success; otherwise mkdirs also creates missing
            // parents.
            return !destDir.exists() ? destDir.mkdirs() : true;
        }
    }

    public static long getFileSize(String filePath) {
        // A null path gives 0, and so does a missing file, since File.length returns 0 for it.
        if (filePath == null)
            return 0L;
        else
            return (new File(filePath)).length();
    }

    public static boolean deleteFile(String fileName) {
        if (StringUtils.isEmpty(fileName) || fileName == null || fileName.length() == 0)
            return false;
        File file = new File(fileName);
        // Only regular files are deleted; directories and missing paths return false.
        if (file.isFile() && file.exists())
            return file.delete();
        else
            return false;
    }
}
