package com.raldavik.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * @desc 压缩文件和解压缩文件 ·
 */
public class ZipUtils {

    /**
     * 不压缩
     * @param zipPath
     * @param filePath
     * @throws IOException
     */
    public static void zipFilesNoCompression(String zipPath, String filePath) throws IOException {
        // Stores a single file or directory tree at compression level 0. Failures inside zipFiles
        // are only printed, so the archive can end up incomplete without any exception reaching
        // the caller.
        File zipFile = new File(zipPath);
        File[] files = new File[1];
        files[0] = new File(filePath);
        ZipOutputStream outStream = new ZipOutputStream(new FileOutputStream(
                zipFile));
        outStream.setLevel(Deflater.NO_COMPRESSION);
        zipFiles(outStream, "", files);
        outStream.close();
    }

    /**
     * A "*" in basedir becomes "/" and a trailing "/" is ensured. Any exception stops the rest of
     * this level and is only printed.
     */
    static public void zipFiles(ZipOutputStream out, String basedir, File[] files) {

        if(basedir!=null&&basedir!="") {
            basedir = basedir.replaceAll("\\*", "/");

            if(!basedir.endsWith("/"))
            {
                basedir = basedir + "/";
            }
        }

        byte[] buffer = new byte[1024];
        try {

            for(int i = 0;i<files.length;i++)
            {
                {

                    if(!files[i].isDirectory())
                    {

                        FileInputStream in = new FileInputStream(files[i]);
                        //文件目录添加
                        String entryF = basedir+files[i].getName();

                        // File entries drop everything up to the first "/". With basedir "d/",
                        // file "x" is stored as "x", and "d/sub/x" becomes "sub/x". A top-level
                        // file with no "/" keeps its name.
                        int oneIndex = entryF.indexOf('/');
                        if (oneIndex > 0 && oneIndex + 1 < entryF.length()) {
                            out.putNextEntry(new ZipEntry(entryF.substring(oneIndex + 1)));
                        } else {
                            out.putNextEntry(new ZipEntry(entryF));
                        }

                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        out.closeEntry();

                        in.close();
                    }
                    else {

                        File[] subFiles = null;
                        subFiles = files[i].listFiles();
                        String folderndame = files[i].getName().replaceAll("\\*", "/");

                        if(!folderndame.endsWith("/"))
                        {
                             folderndame = folderndame + "/";
                        }

                        // A directory gets its own entry ending in "/" before its children are
                        // added recursively beneath it.
                        out.putNextEntry(new ZipEntry(basedir + folderndame));
                        zipFiles(out, basedir + folderndame, subFiles);
                    }

                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 解压文件
     * @param zipFileString
     * @param outPathString
     * @throws IOException
     */
    public static void unZipFiles(String zipFileString, String outPathString) throws IOException {
        unZipFiles(new File(zipFileString), outPathString);
    }

    /**
     * 解压文件
     * @param zipFile
     * @param folderPath
     * @throws IOException
     */
    @SuppressWarnings("rawtypes")
    public static void unZipFiles(File zipFile,String folderPath) throws IOException
    {
        // A null target means "", which resolves against the working directory. A trailing
        // separator is added so entry names join directly.
        if(folderPath == null) {
            folderPath = "";
        } else if(!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }

        File desDir = new File(folderPath);
        if(!desDir.exists())
        {
            desDir.mkdirs();
        }
        // Canonical paths resolve ".." and links, so the check below compares real locations, and
        // "../x" lands outside.
        String desDirPath = desDir.getCanonicalPath();
        ZipFile zf = new ZipFile(zipFile);
        Enumeration enumeration = zf.entries();
        while(enumeration.hasMoreElements())
        {
            ZipEntry entry = (ZipEntry)enumeration.nextElement();
            String entryName = entry.getName();
            InputStream in = zf.getInputStream(entry);
            OutputStream out;

            String outPath = folderPath+entryName;
            // The "*" to "/" mapping happens before the check, so the check sees the final path.
            outPath = outPath.replaceAll("\\*", "/");
            // 跳过解压到目标目录之外的条目
            if(!new File(outPath).getCanonicalPath().startsWith(desDirPath))
            {
                in.close();
                continue;
            }
            //判断路径是否存在,不存在则创建文件路径
            File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
            if(!file.exists())
            {
                file.mkdirs();
            }
            //判断文件全路径是否为文件夹,如果是上面已经上传,不需要解压
            if(new File(outPath).isDirectory())
            {
                continue;
            }
            // An existing file at outPath is overwritten.
            out = new FileOutputStream(outPath);
            byte[] buf1 = new byte[1024];
            int len;
            while((len=in.read(buf1))>0)
            {
                out.write(buf1,0,len);
            }
            in.close();
            out.close();
        }
    }
}
