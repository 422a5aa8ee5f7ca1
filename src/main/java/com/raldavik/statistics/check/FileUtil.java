/*
 * Persists one JSON check list in a fixed file on external storage: writeFileToSD replaces its
 * contents, readFromFile returns them, and deleteFile removes it. Reads and writes first require
 * external storage to be mounted; otherwise they log a warning and either return an empty string
 * or do nothing. Exceptions are logged rather than thrown, so a failed read also yields an empty
 * string.
 */
package com.raldavik.statistics.check;

import android.os.Environment;

import com.raldavik.utils.SLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
    private final static String PATHNAME = "/sdcard/spmcheck/";
    private final static String FILENAME = "checkList.json";

    //往sdcard中写入checkList.json
    public static void writeFileToSD(String content) {

        String sdStatus = Environment.getExternalStorageState();  // 检测sd是否可用
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            SLog.w("devcheck","SD card is not avaiable/writeable right now.");
            return;
        }
        try {
            File pathFile = new File(PATHNAME);
            File file = new File(PATHNAME + FILENAME);
            if (!pathFile.exists()) {
                // mkdir creates only the last directory level; if that fails, creating the file
                // below throws into the catch.
                pathFile.mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // The stream is opened without append, so each call replaces the whole file.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            SLog.w("devcheck","Error on writeFilToSD.");
            e.printStackTrace();
        }
    }

    //读取sdcard中的checkList.json
    public static String readFromFile() {
        // check mounted state
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            SLog.w("devcheck","SD Card error");
            return "";
        }
        File pathFile = new File(PATHNAME);
        if (pathFile == null || !pathFile.exists()) {
            return "";
        }
        File file = new File(PATHNAME + FILENAME);
        try {
            if (!file.exists()) {
                // A missing file is created empty, and this call returns an empty string.
                file.createNewFile();
                return "";
            }
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            String result = "";
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            String str = null;
            // readLine drops line breaks, so multi-line content comes back joined into one line.
            while ((str = bufferedReader.readLine()) != null) {
                result += str;
            }
            bufferedReader.close();
            in.close();
            return result;
        } catch (Exception e) {
            SLog.w("devcheck","readFromFile error: "+ e.getStackTrace().toString());
        }

        return "";
    }

    //删除sdcard中的checkList.json
    public static boolean deleteFile() {
        File file = new File(PATHNAME + FILENAME);
        // Returns false without deleting anything when the path is missing or is a directory.
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else
            return false;
    }
}
