/*
 * Stores CacheEntry objects in a DiskLruCache, one file per key holding a header written by
 * CacheEntry.CacheHeader followed by the raw data bytes. The constructor picks a directory and
 * opens the cache. Every operation returns quietly when opening failed or the cache is closed. get
 * reads the header through a CountingInputStream so it knows how many bytes remain for the data,
 * while put writes header then data through an editor that is either committed or aborted. clear
 * deletes everything and reopens an empty cache in the same directory with the same size limit.
 */
package com.raldavik.cache.base;

import android.content.Context;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.raldavik.cache.ICacheExecutor;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCacheExecutor implements ICacheExecutor {

    /**
     * Passed to DiskLruCache.open; a different value makes the library discard entries written
     * under the old one.
     */
    private static final int APP_VERSION = 3;
    /**
     * Each key holds a single value, which is why get and put only ever use index 0.
     */
    private static final int VALUE_COUNT = 1;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    private static final int DEFAULT_CACHE_SIZE = 20 * 1024 * 1024; // default size 20M

    private DiskLruCache mDiskCache;
    private String mCacheDir;


    public DiskCacheExecutor(Context context, String cacheDirName) {
        this(context, cacheDirName, DEFAULT_CACHE_SIZE);
    }

    public DiskCacheExecutor(Context context, String cacheDirName, long cacheSize) {
        File directory = getDiskCacheDir(context, cacheDirName);
        try {
            // If open throws, mDiskCache and mCacheDir stay null, so every later call is a no-op
            // and getCacheDir returns null.
            mDiskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, cacheSize);
            mCacheDir = directory.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // External app storage is used when it is mounted or cannot be removed; otherwise, or when
        // it yields no path, internal files are tried, then a path built from the package name.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File cacheDir = context.getExternalFilesDir(null);
            cachePath = cacheDir != null ? cacheDir.getPath() : null;
        } else {
            cachePath = null;
        }

        if (cachePath == null) {
            File filesDir = context.getFilesDir();
            cachePath = filesDir != null ? filesDir.getPath() : null;
            if (cachePath == null) {
                cachePath = "/data/data/" + BuildConfigUtils.getPackageName() + "/files";
            }
        }
        // The cache lives in its own subdirectory named by uniqueName.
        return new File(cachePath + File.separator + uniqueName);
    }


    @Override
    public CacheEntry get(CacheKey key) {
        if (mDiskCache == null || mDiskCache.isClosed()) return null;

        DiskLruCache.Snapshot snapshot = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        CountingInputStream cis = null;
        CacheEntry entry = null;
        try {
            snapshot = mDiskCache.get(key.getKey());
            if (snapshot == null) return null;
            is = snapshot.getInputStream(0);
            if (is == null) return null;

            bis = new BufferedInputStream(is, 8 * 1024);
            cis = new CountingInputStream(bis);
            CacheEntry.CacheHeader entryHeader;
            try {
                // The header must be read through cis so that bytesRead includes the header bytes.
                entryHeader = CacheEntry.CacheHeader.readHeader(cis);
            } catch (IOException e) {
                // unreadable header, drop the broken entry
                remove(key);
                return null;
            }

            // Example: a 1000-byte file whose header took 120 bytes leaves streamLeft 880 bytes of
            // data; a negative value returns null without removing the entry.
            entryHeader.size = snapshot.getLength(0);
            long streamLeft = entryHeader.size - cis.bytesRead;
            byte[] data = null;
            if (streamLeft > 0) {
                data = CacheEntry.streamToBytes(cis, (int) streamLeft);
            } else if (streamLeft == 0) {
                data = new byte[0];
            } else {
                data = null;
            }
            if (data == null) return null;
            entry = entryHeader.toCacheEntry(data);
            return entry;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // All three wrappers are closed because a failure can happen before any of them was
            // created.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(cis);
        }
        return null;
    }

    @Override
    public void put(CacheKey key, CacheEntry entry) {
        if (mDiskCache == null || mDiskCache.isClosed()) return;

        OutputStream os = null;
        BufferedOutputStream bos = null;
        DiskLruCache.Editor editor = null;
        try {
            // DiskLruCache returns null while another edit of the same key is open, and then put
            // does nothing.
            editor = mDiskCache.edit(key.getKey());
            if (editor == null) return;
            os = editor.newOutputStream(0);
            bos = new BufferedOutputStream(os, 8 * 1024);

            CacheEntry.CacheHeader entryHeader = new CacheEntry.CacheHeader(key.getKey(), entry);
            // Aborting here leaves any previous value for the key untouched.
            if (!entryHeader.writeHeader(bos)) {
                editor.abort();
                return;
            }

            // Data follows the header, the same order get reads it back.
            bos.write(entry.data);
            bos.flush();

            // Only after commit does the new entry become visible to get.
            editor.commit();
        } catch (Exception e) {
            // Any exception, not only an IOException, aborts the edit so no half-written entry is
            // kept.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * don't return anything, if disk cache has not been initialized or any IOException raised
     * just ignore
     *
     * @param key
     */
    @Override
    public void remove(CacheKey key) {
        try {
            if (mDiskCache == null || mDiskCache.isClosed()) return;
            mDiskCache.remove(key.getKey());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * clear all cache by calling {@link DiskLruCache#delete()} and reopening an empty cache,
     * without throwing any exception to the caller
     */
    @Override
    public void clear() {
        if (mDiskCache == null || mDiskCache.isClosed()) return;
        try {
            // Directory and size are read first because delete closes the cache.
            File directory = mDiskCache.getDirectory();
            long maxSize = mDiskCache.getMaxSize();
            mDiskCache.delete();
            // If reopening fails, mDiskCache stays the closed instance, so later calls return
            // early.
            mDiskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCacheDir() {
        // Null when the cache could not be opened.
        return mCacheDir;
    }

    /**
     * A wrapper around an inputstream that counts how much data has been read.
     */
    static public class CountingInputStream extends FilterInputStream {

        /**
         * Public so get can compute the remaining payload length after the header.
         */
        public int bytesRead = 0;

        public CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int read = super.read();
            // -1 marks end of stream and is not counted.
            if (read != -1) bytesRead++;
            return read;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int read = super.read(b, off, len);
            // Adds the actual count returned, which may be less than len.
            if (read != -1) bytesRead += read;
            return read;
        }
    }
}
