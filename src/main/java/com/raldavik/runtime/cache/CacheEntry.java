/*
 * Turns a network response into a cache entry and moves entries to and from disk.
 * parseCacheHeaders fills in the validators and an absolute expiry time from the headers.
 * CacheHeader copies an entry's metadata, and writeHeader puts it in front of the body. To read an
 * entry back, call readHeader first, then read the body bytes with streamToBytes, then join the
 * two with toCacheEntry. Expiry times are absolute epoch milliseconds compared against the current
 * clock.
 */
package com.raldavik.runtime.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A cached response: body, validators, absolute expiry time (ttl, 0 = never) and headers.
 */
public class CacheEntry {

    public byte[] data;
    public String etag;
    public long lastModified;
    public long ttl;
    public Map<String, String> responseHeaders = new HashMap<>();

    /**
     * A ttl of 0 or below never expires. For example, ttl = now + 60000 reports expired once the
     * clock passes that point, one minute later.
     */
    public boolean isExpired() {
        return ttl > 0 && ttl < System.currentTimeMillis();
    }

    /**
     * readFully blocks until length bytes arrive and throws EOFException if the stream ends first.
     * A negative length fails when the array is created. The wrapper is not closed, so in stays
     * open for the caller.
     */
    public static byte[] streamToBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    /**
     * Builds an entry from response headers: the request's max age wins, then Cache-Control
     * max-age, then Expires.
     */
    public static CacheEntry parseCacheHeaders(Map<String, String> headers, byte[] data, CacheControl cacheControl) {
        long now = System.currentTimeMillis();
        CacheEntry entry = new CacheEntry();
        entry.data = data;
        // putAll copies the entries, so later changes to the caller's map do not reach this entry.
        if (headers != null) entry.responseHeaders.putAll(headers);
        entry.etag = header(headers, "ETag");
        entry.lastModified = parseDate(header(headers, "Last-Modified"));

        // A request max age overrides the response headers; for example, 5000 gives ttl = now +
        // 5000 whatever Cache-Control or Expires say.
        if (cacheControl != null && cacheControl.getMaxAgeMilliSeconds() > 0) {
            entry.ttl = now + cacheControl.getMaxAgeMilliSeconds();
            return entry;
        }
        String control = header(headers, "Cache-Control");
        if (control != null) {
            // Only tokens that start with "max-age=" count, so s-maxage and other directives are
            // skipped. For example, "no-cache, max-age=60" gives now + 60000. A non-numeric value
            // is ignored and the next token is tried.
            for (String token : control.split(",")) {
                token = token.trim();
                if (token.startsWith("max-age=")) {
                    try {
                        entry.ttl = now + Long.parseLong(token.substring(8)) * 1000;
                        return entry;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        // Expires is read as an absolute date. When it is missing or cannot be parsed the result
        // is 0, which isExpired treats as never expiring.
        entry.ttl = parseDate(header(headers, "Expires"));
        return entry;
    }

    /**
     * The lookup scans every entry and ignores case, so "etag" matches "ETag"; when several keys
     * match, the first in iteration order wins.
     */
    private static String header(Map<String, String> headers, String name) {
        if (headers == null) return null;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    private static long parseDate(String date) {
        if (date == null) return 0;
        // A new formatter is made on each call, so no instance is shared between threads;
        // SimpleDateFormat instances are not thread-safe. Locale.US keeps day and month names in
        // English whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The header stored in front of the body in a cache file.
     */
    public static class CacheHeader {
        /**
         * readHeader rejects any stream that does not start with this int, so a file in another
         * layout fails with an IOException instead of being misread.
         */
        private static final int MAGIC = 0x53484331;

        public long size;
        public String key;
        public String etag;
        public long lastModified;
        public long ttl;
        public Map<String, String> responseHeaders;

        private CacheHeader() {
        }

        /**
         * The header keeps a reference to the entry's header map, not a copy. size is the body
         * length, or 0 when there is no data.
         */
        public CacheHeader(String key, CacheEntry entry) {
            this.key = key;
            this.size = entry.data == null ? 0 : entry.data.length;
            this.etag = entry.etag;
            this.lastModified = entry.lastModified;
            this.ttl = entry.ttl;
            this.responseHeaders = entry.responseHeaders;
        }

        /**
         * Fields are read in exactly the order writeHeader writes them. DataInputStream adds no
         * buffering, so afterwards is is positioned at the first body byte. size is not part of
         * the stream and stays 0, and an empty stored etag comes back as null.
         */
        public static CacheHeader readHeader(InputStream is) throws IOException {
            DataInputStream in = new DataInputStream(is);
            if (in.readInt() != MAGIC) throw new IOException("Not a cache header");
            CacheHeader header = new CacheHeader();
            header.key = in.readUTF();
            header.etag = in.readUTF();
            if (header.etag.isEmpty()) header.etag = null;
            header.lastModified = in.readLong();
            header.ttl = in.readLong();
            int count = in.readInt();
            header.responseHeaders = new HashMap<>();
            for (int i = 0; i < count; i++) {
                header.responseHeaders.put(in.readUTF(), in.readUTF());
            }
            return header;
        }

        /**
         * The returned entry shares this header's map, so changing the headers through one changes
         * them in the other.
         */
        public CacheEntry toCacheEntry(byte[] data) {
            CacheEntry entry = new CacheEntry();
            entry.data = data;
            entry.etag = etag;
            entry.lastModified = lastModified;
            entry.ttl = ttl;
            entry.responseHeaders = responseHeaders;
            return entry;
        }

        /**
         * Returns false instead of throwing, and any bytes already written stay in os. The wrapper
         * is flushed but not closed, so the caller still owns os and can write the body next.
         * writeUTF throws for a string longer than 65535 encoded bytes, and that failure also ends
         * here as false.
         */
        public boolean writeHeader(OutputStream os) {
            try {
                DataOutputStream out = new DataOutputStream(os);
                out.writeInt(MAGIC);
                // Nulls are written as "", so a null key reads back as "", while an empty etag
                // reads back as null.
                out.writeUTF(key == null ? "" : key);
                out.writeUTF(etag == null ? "" : etag);
                out.writeLong(lastModified);
                out.writeLong(ttl);
                // A null header map is written as a count of 0, so readHeader then builds an empty
                // map.
                Map<String, String> headers = responseHeaders == null ? new HashMap<String, String>() : responseHeaders;
                out.writeInt(headers.size());
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    out.writeUTF(entry.getKey());
                    out.writeUTF(entry.getValue() == null ? "" : entry.getValue());
                }
                out.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
