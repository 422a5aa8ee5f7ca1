/*
 * Wraps a file that must exist when it is constructed, reads the whole content again on each
 * getBinary call, and infers the MIME type from the extension of the file's name.
 */
package com.raldavik.network;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.raldavik.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Binary backed by a file
 */

public class FileBinary implements Binary {

    File mFile;

    public FileBinary(File file) throws Exception {
        // A null or missing file is rejected at once with a RuntimeException whose message carries
        // the absolute path, or null.
        if (file == null || !file.exists()) {
            throw new RuntimeException("File not found exception! " + (file == null ? null : file.getAbsolutePath()));
        }

        mFile = file;
    }

    @Override
    public byte[] getBinary() {
        // If opening or reading fails, the exception is printed and null is returned instead of
        // being thrown.
        byte[] readBytes = null;
        FileInputStream inputStream = null;

        try {

            inputStream = new FileInputStream(mFile);
            readBytes = IOUtils.toByteArray(inputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                IOUtils.closeQuietly(inputStream);
            }
        }

        return readBytes;
    }

    @Override
    public String getMimeType() {
        String extension = MimeTypeMap.getFileExtensionFromUrl(mFile.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        // The platform lookup is overridden for txt, and an unknown type falls back to a generic
        // one; for example notes.txt yields text/plain, and data.xyz with no mapping yields
        // application/octet-stream.
        if (TextUtils.equals("txt", extension)) {
            mimeType = "text/plain";
        } else if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    public String getFileName() {
        return mFile.getName();
    }
}
