/*
 * Holds raw bytes and returns them packed into a one-entry ZIP archive each time they are
 * requested. It also carries an optional MIME type that defaults to application/octet-stream.
 */
package com.raldavik.network;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Binary whose bytes are sent zip-compressed
 */

public class ZipBinary implements Binary {

    private byte[] mBytes;
    private String mMimeType;

    public ZipBinary(byte[] bytes) {
        this.mBytes = bytes;
    }

    public ZipBinary(byte[] bytes, String mimeType) {
        this.mBytes = bytes;
        this.mMimeType = mimeType;
    }

    @Override
    public byte[] getBinary() {
        return zip(mBytes);
    }

    @Override
    public String getMimeType() {
        if (TextUtils.isEmpty(mMimeType)) {
            return "application/octet-stream";
        }
        return mMimeType;
    }

    public static byte[] zip(byte[] unZipData) {
        byte[] data = null;
        try{
            ByteArrayOutputStream bos =new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bos);
            // The single entry is named zip, and its uncompressed size is set from the input
            // length before writing.
            ZipEntry entry = new ZipEntry("zip");
            entry.setSize(unZipData.length);
            zip.putNextEntry(entry);
            zip.write(unZipData);
            zip.closeEntry();
            // Closing the zip stream finishes the archive, so the bytes taken on the next line are
            // complete.
            zip.close();
            data = bos.toByteArray();
            bos.close();


        }catch(Exception e){
            // Any failure, including a null input array, is printed and yields null.
            e.printStackTrace();
        }
        return data;
    }
}
