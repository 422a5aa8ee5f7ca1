// Stand-in for cundong's PatchUtils (a JNI bspatch, not served by any registry): applies the bsdiff
// patch with jbsdiff (io.sigpipe:jbsdiff, Maven Central).
package com.cundong.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

public class PatchUtils {

    /** Writes newPath from oldPath and the bsdiff patch at patchPath; 0 on success, -1 on failure. */
    public static int patch(String oldPath, String newPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(Files.readAllBytes(new File(oldPath).toPath()), Files.readAllBytes(new File(patchPath).toPath()), out);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            new File(newPath).delete();
            return -1;
        }
    }
}
