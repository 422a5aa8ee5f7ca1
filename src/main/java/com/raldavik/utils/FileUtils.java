/*
 * Static file helpers: a recursive delete that returns a count, a files-directory path with an
 * internal fallback, and writing bytes to a path after creating its parent directories.
 */
package com.raldavik.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写与删除 ·
 */
public class FileUtils {

    /**
     * 删除文件或整个目录，返回删除的文件和目录个数 ·
     */
    public static int deleteFile(File file) {
        if (file == null || !file.exists()) return 0;
        int count = 0;
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because a directory can only be deleted once it is empty; a
            // directory holding two files counts 3.
            for (File child : children) {
                count += deleteFile(child);
            }
        }
        // Items that fail to delete are not counted.
        if (file.delete()) count++;
        return count;
    }

    /**
     * 应用外部存储 files 下的子目录路径，外部存储不可用时用内部 files 目录 ·
     */
    public static String getExternalFilesDir(Context context, String subDir) {
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        // Only builds the path; the subdirectory itself is not created here.
        return new File(root, subDir).getAbsolutePath();
    }

    /**
     * 数据写入 path，成功返回该路径，失败返回 null ·
     */
    public static String saveData(String path, byte[] data) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Replaces any existing file. Any IOException, including one from a missing parent,
            // yields null.
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
