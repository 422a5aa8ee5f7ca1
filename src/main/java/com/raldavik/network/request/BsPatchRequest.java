/*
 * Downloads a binary diff through FileRequest, applies it to a base file with PatchUtils.patch,
 * and returns the composited file. The download lands at storagePath and the result at
 * compositedPath. A missing input, a non-zero patch result, a missing output or an MD5 mismatch
 * against the response header each end in a RuntimeException. The downloaded patch is deleted
 * whether patching succeeds or fails, and the MD5 check is skipped when the header is absent.
 */
package com.raldavik.network.request;

import android.text.TextUtils;

import com.cundong.utils.PatchUtils;
import com.raldavik.network.Headers;
import com.raldavik.utils.Md5Utils;

import java.io.File;

public class BsPatchRequest extends FileRequest {
    private static final String HEADER_COMPOSITED_MD5 = "x-oss-meta-complete-package-md5";
    private File baseFile;
    private String patchPath;
    private String compositedPath;

    public BsPatchRequest(RequestBuilder builder, File baseFile, String storagePath, String compositedPath) {
        super(builder, storagePath);
        this.baseFile = baseFile;
        this.patchPath = storagePath;
        this.compositedPath = compositedPath;
    }

    @Override
    public File parseResponse(Headers headers, byte[] response) throws Exception {
        File storageFile = super.parseResponse(headers, response);
        File compositedFile;
        try {
            if (!baseFile.exists() || !storageFile.exists()) throw new RuntimeException("File not exists!");
            compositedFile = new File(compositedPath);
            if (!compositedFile.getParentFile().exists()) compositedFile.getParentFile().mkdirs();
            //patch operation
            int result = PatchUtils.patch(baseFile.getAbsolutePath(), compositedPath, storageFile.getAbsolutePath());
            if (result != 0) throw new RuntimeException("BsPatch error, result:" + result);
            if (!compositedFile.exists()) throw new RuntimeException("Not initialize composited File!");

            String targetMd5 = headers.getValue(HEADER_COMPOSITED_MD5);
            if (!TextUtils.isEmpty(targetMd5)) {
                String compositedMd5 = Md5Utils.getFileMD5(compositedFile);
                if (!TextUtils.equals(compositedMd5, targetMd5)) {
                    throw new RuntimeException("Md5 verify failed!, file md5:" + compositedMd5 + ", head md5:" + targetMd5);
                }
            }
        } finally {
            if (storageFile != null && storageFile.exists()) storageFile.delete();
        }
        return compositedFile;
    }
}
