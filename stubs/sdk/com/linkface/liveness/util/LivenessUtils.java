package com.linkface.liveness.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the LinkFace liveness SDK (vendor code not available): writes a capture to a file.
 */
public class LivenessUtils {

    public static void saveFile(byte[] data, String dir, String fileName) {
        if (data == null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
