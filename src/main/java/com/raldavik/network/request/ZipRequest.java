/*
 * Downloads a file through the inherited file request and, when a target folder is given, unzips
 * the archive there and returns that folder instead of the archive.
 */
package com.raldavik.network.request;

import android.text.TextUtils;

import com.raldavik.network.Headers;
import com.raldavik.utils.ZipUtils;

import java.io.File;

/**
 * 下载解压ZIP请求
 */
public class ZipRequest extends FileRequest {

    // 要解压到的文件夹，如果为空，不做解压
    private String unZipPath;

    public ZipRequest(RequestBuilder builder, String filePath, String unZipPath) {
        super(builder, filePath);
        this.unZipPath = unZipPath;
    }

    @Override
    public File parseResponse(Headers responseHeaders, byte[] responseBytes) throws Exception {
        // A null or missing file from the parent parse throws RuntimeException before any unzip is
        // tried.
        File zip = super.parseResponse(responseHeaders, responseBytes);
        if (null == zip || !zip.exists()) {
            throw new RuntimeException("Zip file download failed!");
        }
        // A null or empty target folder returns the downloaded archive itself.
        if (TextUtils.isEmpty(unZipPath)) {
            return zip;
        }
        ZipUtils.unZipFiles(zip, unZipPath);
        return new File(unZipPath);
    }
}
