/*
 * Extracts a ZIP archive into a directory and builds ZIP archives from files and directory trees.
 * unzip reads entries one at a time and resolves each against the canonical output folder. It
 * writes only the entries that land inside that folder, creating parent directories as needed.
 * zipFilesNoCompression opens the output at deflate level 0 and passes a single file or folder to
 * zipFiles. zipFiles walks directories recursively, writing a directory entry and then its
 * children under the accumulated path prefix. unzip rethrows failures as IOException, and zipFiles
 * rethrows them as RuntimeException.
 */
package com.raldavik.preload.toolbox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP解压及压缩算法
 */
public class ZipUtil {
    private static final int BUFFER_SIZE = 8192;

    /**
     * 解压
     */
    public static void unzip(String zipFileString, String outPathString) throws IOException {
        // Any failure is printed and rethrown as an IOException, so the caller learns when
        // extraction stopped partway.
        try {
            BufferedOutputStream dest = null;
            ZipEntry entry;
            byte[] buffer = new byte[BUFFER_SIZE];
            // A trailing separator is needed because entry names are appended directly to this
            // string; otherwise "out" plus "a.txt" would become "outa.txt".
            if (!outPathString.endsWith("/")) {
                outPathString = outPathString + "/";
            }
            File folder = new File(outPathString);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            // The canonical form resolves ".." segments and links, so the containment check below
            // compares real locations.
            String folderPath = folder.getCanonicalPath();
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileString), BUFFER_SIZE));
            try {
                while ((entry = zin.getNextEntry()) != null) {
                    String zipEntryName = outPathString + entry.getName();
                    File file = new File(zipEntryName);
                    //跳过会解压到目标目录之外的条目
                    String filePath = file.getCanonicalPath();
                    // With folderPath "/data/out", the entry "../x" resolves to "/data/x" and is
                    // skipped; the separator suffix also rejects a sibling such as "/data/out2/y".
                    if (!filePath.equals(folderPath) && !filePath.startsWith(folderPath + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        //如果指定目录不存在，则创建该目录
                        if (!file.isDirectory()) {
                            file.mkdirs();
                        }
                    } else {
                        //如果指定文件的目录不存在，则创建之.
                        File parent = file.getParentFile();
                        if (parent != null && !parent.isDirectory()) {
                            parent.mkdirs();
                        }
                        FileOutputStream fOut = new FileOutputStream(file, false);
                        dest = new BufferedOutputStream(fOut, BUFFER_SIZE);
                        try {
                            int len;
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the whole archive, so this loop copies exactly one entry's data.
                            while ((len = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                dest.write(buffer, 0, len);
                            }
                            zin.closeEntry();
                        } finally {
                            dest.flush();
                            dest.close();
                        }
                    }
                }
            } finally {
                zin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }


    /**
     * 压缩zip(不压缩模式)
     */
    public static void zipFilesNoCompression(String zipFileString, String inputFileString) throws IOException {
        File zipFile = new File(zipFileString);
        File[] files = new File[1];
        files[0] = new File(inputFileString);
        ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipFile));
        // Deflate level 0: entries keep the deflate method but are not compressed.
        zipout.setLevel(Deflater.NO_COMPRESSION);
        try {
            // An empty prefix places the input at the archive root; an IOException raised inside
            // zipFiles arrives here wrapped in a RuntimeException.
            zipFiles(zipout, "", files);
        } finally {
            zipout.close();
        }
    }

    public static void zipFiles(ZipOutputStream zipOutputSteam, String folderString, File[] file) {
        if (folderString != null && !folderString.isEmpty()) {
            // An asterisk in the prefix acts as a path separator, so "a*b" becomes "a/b/"; an
            // empty prefix stays empty.
            folderString = folderString.replaceAll("\\*", "/");
            if (!folderString.endsWith("/")) {
                folderString = folderString + "/";
            }
        }
        byte data[] = new byte[1024];
        try {
            for (int i = 0; i < file.length; i++) {
                if (!file[i].isDirectory()) {
                    FileInputStream bs = new FileInputStream(file[i]);
                    String zipFileName = folderString + file[i].getName();

                    // Drops everything up to and including the first '/', so "docs/a.txt" is
                    // stored as "a.txt" and "docs/sub/a.txt" as "sub/a.txt"; a name with no '/',
                    // one starting with '/', or one whose first '/' is its last character is kept
                    // whole.
                    int index = zipFileName.indexOf('/');
                    if (index > 0 && (index + 1) < zipFileName.length()) {
                        zipFileName = zipFileName.substring(index + 1);
                        zipOutputSteam.putNextEntry(new ZipEntry(zipFileName));
                    } else {
                        zipOutputSteam.putNextEntry(new ZipEntry(zipFileName));
                    }
                    int len;
                    while ((len = bs.read(data)) > 0) {
                        zipOutputSteam.write(data, 0, len);
                    }
                    zipOutputSteam.closeEntry();
                    bs.close();
                } else {
                    File[] fl = file[i].listFiles();
                    String name = file[i].getName().replaceAll("\\*", "/");
                    if (!name.endsWith("/")) {
                        name = name + "/";
                    }
                    // Directory entries keep the full prefix, unlike the file entries above, and
                    // the trailing '/' marks them as directories in the archive.
                    zipOutputSteam.putNextEntry(new ZipEntry(folderString + name));
                    zipFiles(zipOutputSteam, folderString + name, fl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // IOExceptions from opening or writing files are wrapped in RuntimeException because
            // this method declares no checked exceptions.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

}
