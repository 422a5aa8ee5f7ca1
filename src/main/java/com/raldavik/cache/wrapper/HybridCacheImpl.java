/*
 * Web resource cache named "hybrid". Its rules come from updateCacheConfig: extensions with
 * validity periods, host black and white lists, and URL-to-hash entries. shouldCache checks a URL
 * against those rules. getCacheKey maps a URL to an MD5 key, dropping the query for page URLs and
 * filling in a missing max age. get reads the disk cache, then falls back to a bundled asset, and
 * rejects data whose MD5 does not match the configured hash. updateCachedResZip imports prebuilt
 * entries from a zip straight into the disk cache.
 */
package com.raldavik.cache.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.cache.base.DiskCacheExecutor;
import com.raldavik.cache.bean.ExtensionInfo;
import com.raldavik.runtime.bean.config.CacheResJsonInfo;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.bean.config.ExtensionJsonInfo;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.runtime.cache.CacheMode;
import com.raldavik.utils.DigestUtils;
import com.raldavik.utils.IOUtils;
import com.raldavik.utils.Md5Utils;
import com.raldavik.utils.SLog;
import com.raldavik.utils.UrlUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 用于包装成混合缓存执行类
 */

public class HybridCacheImpl extends CacheExecutorWrapper {
    /**
     * 30 days in milliseconds: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000. The L suffix keeps the
     * product from overflowing int.
     */
    private static final long DEFAULT_CACHE_VALID_PERIOD = 30L * 24 * 60 * 60 * 1000;
    /**
     * Query parameter that controls caching for one URL: the value "false" blocks caching, and a
     * digits-only value sets the max age.
     */
    private static final String SINGLE_URL_CACHE_MARK = "native_cache";

    /**
     * Rebuilt by each updateCacheConfig; read by matchSuffix and getCacheValidPeriod.
     */
    private List<ExtensionInfo> mExtensions = new ArrayList<>();
    private List<String> mCacheBlackList = new ArrayList<>();
    private List<String> mCacheWhiteList = new ArrayList<>();
    /**
     * URL (query removed for pages) mapped to the expected MD5 of its data. A non-empty value also
     * makes a URL cacheable whatever its suffix.
     */
    private Map<String, String> mCacheVerify = new HashMap<String, String>();
    /**
     * 缓存开关，默认开启
     */
    private boolean isCacheOn = true;

    public HybridCacheImpl(Context context) {
        super(context);
    }

    @Override
    public String getCacheName() {
        return "hybrid";
    }

    /**
     * The checks run in order: the switch, then a configured suffix or a verify-map entry, then
     * the per-URL "false" mark, then the host lists. Any failed check returns false.
     */
    public boolean shouldCache(String url) {
        if (!isCacheOn) {
            return false;
        }
        String suffix = UrlUtils.getSuffix(url);
        if (!matchSuffix(suffix) && !matchVerifyMap(url)) {
            return false;
        }
        String noCache = UrlUtils.getQueryValue(url, SINGLE_URL_CACHE_MARK);
        if (TextUtils.equals(noCache, "false")) {
            return false;
        }
        //单独判断host
        return matchHost(url);
    }

    /**
     * 后缀是否属于配置的扩展名
     */
    public boolean matchSuffix(String suffix) {
        // Case-sensitive comparison, unlike the case-insensitive lookup in getCacheValidPeriod.
        for (ExtensionInfo item : mExtensions) {
            if (TextUtils.equals(item.getExtension(), suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A disk miss falls back to the assets under key.getKey(). Either result then has to pass
     * cacheVerify, so a key with an empty URL or an entry with null data comes back null.
     */
    public CacheEntry get(CacheKey key) {
        CacheEntry entry = super.get(key);
        if (entry == null && key != null) {
            entry = getFromAsset(key.getKey());
        }
        if(entry!=null && key!= null) {
            if(!cacheVerify(key.getUrl(), entry.data)){
                return null;
            }
        }
        return entry;
    }

    private boolean cacheVerify(String url, byte[] data){
        if(TextUtils.isEmpty(url) || data == null){
            return false;
        }
        // Page URLs lose their query, so "index.html?a=1" and "index.html?a=2" share one hash
        // entry.
        url = removeParamsIfPageUrl(url);

        String md5 = mCacheVerify.get(url);

        // A URL with no configured hash is accepted; otherwise the MD5 of the data must equal the
        // stored string.
        if(TextUtils.isEmpty(md5)){
            return true;
        } else if(TextUtils.equals(md5, Md5Utils.stringMD5(data))){
            return true;
        } else {
            return false;
        }
    }
    /**
     * A host that contains any black-list item as a substring is refused. Otherwise it must
     * contain a white-list item, so an empty white list refuses every host.
     */
    private boolean matchHost(String url) {
        String host = getHost(url);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        boolean inBlackList = false;
        for (String item : mCacheBlackList) {
            if (host.contains(item)) {
                inBlackList = true;
                break;
            }
        }
        boolean match = false;
        //不在黑名单的情况下，开始在白名单中查找
        if (!inBlackList) {
            for (String item : mCacheWhiteList) {
                if (host.contains(item)) {
                    match = true;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * True only when the verify map has a non-empty hash for the URL, after the query is removed
     * for pages.
     */
    public boolean matchVerifyMap(String url) {
        url = removeParamsIfPageUrl(url);
        return !TextUtils.isEmpty(mCacheVerify.get(url));
    }

    private String getHost(String url) {
        try {
            URL oURL = new URL(url);
            return oURL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A per-URL mark takes priority, and its value is used only if it is digits and parses as a
     * long. Otherwise the first extension equal to the suffix, ignoring case, gives the period. If
     * neither applies the 30-day default remains.
     */
    public long getCacheValidPeriod(String url) {
        long validPeriod = DEFAULT_CACHE_VALID_PERIOD;
        //先判断是否属于单url配置
        if (UrlUtils.isMatchQuery(url, SINGLE_URL_CACHE_MARK)) {
            String value = UrlUtils.getQueryValue(url, SINGLE_URL_CACHE_MARK);
            if (TextUtils.isDigitsOnly(value)) {
                try {
                    validPeriod = Long.parseLong(value);
                } catch (NumberFormatException e) {
                }
            }
        } else {
            //单url不属于配置时，在Extension根据url查找对应缓存时间
            String suffix = UrlUtils.getSuffix(url);
            if (mExtensions != null) {
                for (int i = 0; i < mExtensions.size(); i++) {
                    ExtensionInfo item = mExtensions.get(i);
                    if (item.getExtension().equalsIgnoreCase(suffix)) {
                        validPeriod = item.getValidPeriod();
                        break;
                    }
                }
            }
        }
        return validPeriod;
    }

    /**
     * 获取此资源本地保存的key，所有以html文件类型都需保存不带参数的url
     *
     * @param key
     * @return
     */
    @Override
    protected CacheKey getCacheKey(CacheKey key) {
        // The key is the MD5 hex of the URL, with the query removed for pages, so page variants
        // that differ only in their query share one cache file. This mutates the caller's key in
        // place.
        key.setKey(DigestUtils.md5ToHex(removeParamsIfPageUrl(key.getUrl())));
        // Only a non-positive max age is replaced, so a max age already set from the response
        // headers is kept.
        if (key.getCacheControl().getMaxAgeMilliSeconds() <= 0) {
            long delta = getCacheValidPeriod(key.getUrl());
            key.getCacheControl().setMaxAgeMilliSeconds(delta);
        }
        return key;
    }

    private String removeParamsIfPageUrl(String url) {
        // Only URLs whose suffix is a page type lose everything from the first "?". Other
        // resources keep their query in the key.
        if (isWebPage(url)) {
            int t = url.indexOf("?");
            if (t != -1) {
                return url.substring(0, t);
            }
        }
        return url;
    }

    protected boolean isWebPage(String url) {
        String suffix = UrlUtils.getSuffix(url);
        if (suffix == null) {
            return false;
        }
        return suffix.equalsIgnoreCase("php") ||
                suffix.equalsIgnoreCase("htm") ||
                suffix.equalsIgnoreCase("html") ||
                suffix.equalsIgnoreCase("hts");
    }

    protected boolean isJavascript(String url) {
        String suffix = UrlUtils.getSuffix(url);
        if (suffix == null) {
            return false;
        }
        return suffix.equalsIgnoreCase("js");
    }

    protected boolean isCSS(String url) {
        String suffix = UrlUtils.getSuffix(url);
        if (suffix == null) {
            return false;
        }
        return suffix.equalsIgnoreCase("css");
    }

    /**
     * Synchronized so imports do not overlap. Each file under "web_cache/" holds a serialized
     * CacheHeader followed by the body bytes, and each is written straight to the disk cache.
     */
    public synchronized void updateCachedResZip(File zipFile) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration entries = zip.entries();
            SLog.d("--updateCachedResZip file");
            if (entries != null) {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String entryName = entry.getName();
                    //sl/web_cache/xxx/xxx
                    String ROOT = "web_cache/";
                    if (entryName.startsWith(ROOT) && !entry.isDirectory()) {
                        // The name drops everything up to the first "/" and the last two
                        // characters. For example, "web_cache/abc.0" has its first "/" at index 9,
                        // so substring(10, 13) gives "abc".
                        String localName;
                        //去掉目录和最后结尾的 .0 数字
                        localName = entryName.substring(entryName.indexOf("/")
                                + 1, entryName.length() - 2);
                        InputStream inputstream = null;
                        ByteArrayOutputStream outStream = null;
                        DiskCacheExecutor.CountingInputStream countingInputStream = null;
                        try {
                            inputstream = zip.getInputStream(entry);
                            //read all stream =到一个Entry的内容
                            outStream = new ByteArrayOutputStream();
                            countingInputStream = new
                                    DiskCacheExecutor.CountingInputStream(inputstream);

                            // The header must be read first; the counting stream then yields only
                            // the remaining body bytes.
                            CacheEntry.CacheHeader cacheHeader = CacheEntry.CacheHeader.readHeader(countingInputStream);
                            byte[] tempBuffer = new byte[1024];
                            int len = -1;
                            while ((len = countingInputStream.read(tempBuffer)) != -1) {
                                outStream.write(tempBuffer, 0, len);
                            }

                            byte[] data = outStream.toByteArray();
                            CacheEntry cacheEntry = cacheHeader.toCacheEntry(data);

                            // The key has an empty URL and its key is set directly, because the
                            // two-argument put skips getCacheKey. It is recycled only after put
                            // has finished with it.
                            CacheKey cacheKey = CacheKey.obtain("", CacheMode.CACHE_FIRST);
                            cacheKey.setKey(localName);
                            put(cacheKey, cacheEntry);
                            cacheKey.recycle();
                            SLog.d("simply", "-----更新到缓存目录:", localName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(outStream);
                            IOUtils.closeQuietly(countingInputStream);
                            IOUtils.closeQuietly(inputstream);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void updateCacheConfig(ConfigJsonInfo configInfo) {
        // The three lists are cleared before the null check, so a null config empties them but
        // keeps the previous isCacheOn. mCacheVerify is not cleared, so earlier URL entries stay
        // unless the same URL is put again.
        super.updateCacheConfig(configInfo);
        mExtensions.clear();
        mCacheBlackList.clear();
        mCacheWhiteList.clear();
        if (configInfo == null) {
            return;
        }
        List<ExtensionJsonInfo> extensions = configInfo.getExtensions();
        if (extensions != null && extensions.size() > 0) {
            for (int i = 0; i < extensions.size(); i++) {
                ExtensionInfo item = new ExtensionInfo();
                item.setExtension(extensions.get(i).getExtension());
                item.setValidPeriod(extensions.get(i).getValidPeriod());
                mExtensions.add(item);
            }
        }
        if (configInfo.getCacheBlacklist() != null) {
            mCacheBlackList.addAll(configInfo.getCacheBlacklist());
        }
        if (configInfo.getCacheWhitelist() != null) {
            mCacheWhiteList.addAll(configInfo.getCacheWhitelist());
        }

        isCacheOn = configInfo.isCacheOn();

        //保存需要计算Hash的url；
        List<CacheResJsonInfo> res = new ArrayList<>();
        // Force-refresh entries are added before normal ones, so if both list the same mainUrl,
        // the normal entry's verify value is the one left in the map.
        if (configInfo.getCacheConfig() != null
                && configInfo.getCacheConfig().getForceRefresh() != null) {
            res.addAll(configInfo.getCacheConfig().getForceRefresh());
        }

        if (configInfo.getCacheConfig() != null
                && configInfo.getCacheConfig().getNormal() != null) {
            res.addAll(configInfo.getCacheConfig().getNormal());
        }

        for(int i = 0;i < res.size();i++) {
            String mainUrl = res.get(i).getMainUrl();
            String verifiy = res.get(i).getVerify();
            mainUrl = removeParamsIfPageUrl(mainUrl);
            mCacheVerify.put(mainUrl, verifiy);

        }


    }

    public CacheEntry getFromAsset(String key) {

        InputStream in = null;
        BufferedInputStream bufferedInputStream = null;
        DiskCacheExecutor.CountingInputStream countingInputStream = null;
        // Reads the bundled asset "web_cache/<key>.0", the same layout the zip import uses. Any
        // exception, such as a missing asset, returns null.
        try {
            in = mContext.getAssets().open("web_cache" + File.separator + key + ".0");
            if (in == null) {
                return null;
            }
            // available() is taken as the full asset length. The body length is that total minus
            // the header bytes already read, and a negative result returns null.
            int total = in.available();
            bufferedInputStream = new BufferedInputStream(in,8192);
            countingInputStream = new DiskCacheExecutor.CountingInputStream(bufferedInputStream);
            CacheEntry.CacheHeader cacheHeader = null;
            cacheHeader = CacheEntry.CacheHeader.readHeader(countingInputStream);
            cacheHeader.size=total;
            if(cacheHeader.size-countingInputStream.bytesRead < 0){
                return null;
            }
            return cacheHeader.toCacheEntry(CacheEntry.streamToBytes(countingInputStream,(int) (cacheHeader.size-countingInputStream.bytesRead)));
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(countingInputStream);
        }

    }

}
