/*
 * Writes the whole response body to storagePath, creating missing parent directories, and returns
 * that file. A path without a parent directory fails at once. Write errors are printed, and then a
 * RuntimeException reports the download as failed, so the method never returns null.
 */
package com.raldavik.network.request;

import com.raldavik.network.Headers;
import com.raldavik.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRequest extends BasicRequest<File> {

    private String storagePath;

    public FileRequest(RequestBuilder builder, String storagePath) {
        super(builder);
        this.storagePath = storagePath;
    }

    @Override
    public File parseResponse(Headers headers, byte[] response) throws Exception {
        File file = null;
        FileOutputStream os = null;
        try {
            file = new File(storagePath);
            if (file.getParentFile() == null) throw new RuntimeException("Storage path error:" + storagePath);
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            os.write(response);
            os.flush();
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(os);
        }
        throw new RuntimeException("File download failed!");
    }
}
