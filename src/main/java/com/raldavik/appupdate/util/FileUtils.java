/*
 * Deletes a regular file by path; returns false for a missing path, a directory or a failed
 * delete.
 */
package com.raldavik.appupdate.util;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
