/*
 * Holds the settings for the HTTP library and builds its shared collaborators. Values are gathered
 * in the nested Builder, and build copies them into a new config. The constructor then creates a
 * database-backed cookie store and an accept-all cookie manager, initializes the module manager
 * and takes the cache module from it, and obtains a network executor, defaulting to the OkHttp
 * one. That executor is then given the header interceptor. Builder timeouts are validated and
 * converted to milliseconds, while the plain setters store values unchecked after construction.
 */
package com.raldavik.network;

import android.content.Context;

import com.raldavik.network.cookie.DBCookieStore;
import com.raldavik.network.impl.okhttp.OkHttpExecutor;
import com.raldavik.network.tools.LinkedMultiValueMap;
import com.raldavik.network.tools.MultiValueMap;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.ModuleManager;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.concurrent.TimeUnit;

/**
 * The configuration information of the used network request library
 */

public class SimplyHttpConfig {

    /**
     * application context
     */
    private Context mContext;

    /**
     * connect timeout
     */
    private int mConnectTimeout;

    /**
     * read timeout
     */
    private int mReadTimeout;

    /**
     * write timeout
     */
    private int mWriteTimeout;

    /**
     * request retry count
     */
    private int mRetryCount;

    /**
     * the user agent
     */
    private String mUserAgent;

    /**
     * These are multi-valued maps, so one key may carry several header or parameter values.
     */
    private MultiValueMap<String, String> mHeaders;
    private MultiValueMap<String, String> mParams;
    /**
     * Set only through the builder's mockModel and read through isMockModel.
     */
    private boolean mMockModel;

    /**
     * the request header interception
     */
    private HeaderIntercept mHeaderIntercept;

    private NetworkExecutor mNetworkExecutor;
    private ICache mCache;
    private CookieStore mCookieStore;
    private CookieManager mCookieManager;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private SimplyHttpConfig(Builder builder) {

        this.mContext = builder.mContext;

        this.mConnectTimeout = builder.mConnectTimeout;
        this.mReadTimeout = builder.mReadTimeout;
        this.mWriteTimeout = builder.mWriteTimeout;
        this.mRetryCount = builder.mRetryCount;
        this.mHeaders = builder.mHeaders;
        this.mParams = builder.mParams;
        this.mUserAgent = builder.mUserAgent;
        this.mMockModel = builder.mMockModel;

        this.mHeaderIntercept = builder.mHeaderIntercept;

        // The cookie store field is still unset at this point, so each config gets a new
        // DBCookieStore built from the application context.
        if (mCookieStore == null) {
            mCookieStore = new DBCookieStore(mContext);
        }

        // ACCEPT_ALL makes the manager accept every cookie a response sets, with no domain check.
        mCookieManager = new CookieManager(mCookieStore, CookiePolicy.ACCEPT_ALL);

        // The module manager is initialized before the cache lookup that depends on it.
        ModuleManager.initialize(mContext);
        mCache = ModuleManager.getModule(ICache.class);

        this.mNetworkExecutor = builder.mNetworkExecutor;
        // The default executor factory receives this partly built config. Fields assigned above
        // are already set when it runs, so any new field it needs must be assigned before this
        // point.
        if (mNetworkExecutor == null) {
            mNetworkExecutor = OkHttpExecutor.createNetworkExecutor(this);
        }

        // The header interceptor is passed to whichever executor is used, including one supplied
        // by the caller, and may be null.
        mNetworkExecutor.setHeaderIntercept(builder.mHeaderIntercept);
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getWriteTimeout() {
        return mWriteTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.mWriteTimeout = writeTimeout;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.mReadTimeout = readTimeout;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }

    public MultiValueMap<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(MultiValueMap<String, String> headers) {
        this.mHeaders = headers;
    }

    public MultiValueMap<String, String> getParams() {
        return mParams;
    }

    public void setParams(MultiValueMap<String, String> params) {
        this.mParams = params;
    }

    public HeaderIntercept getHeaderInterceptor() {
        return mHeaderIntercept;
    }

    public NetworkExecutor getNetworkExecutor() {
        return mNetworkExecutor;
    }

    /**
     * Replaces the executor returned to callers such as SimplyHttp.send, but unlike the
     * constructor it does not pass the header interceptor to the new executor.
     */
    public void setNetworkExecutor(NetworkExecutor networkExecutor) {
        this.mNetworkExecutor = networkExecutor;
    }

    public ICache getCache() {
        return mCache;
    }

    public CookieManager getCookieManager() {
        return mCookieManager;
    }

    public boolean isMockModel() {
        return mMockModel;
    }

    public static class Builder {

        private Context mContext;

        /**
         * The defaults are 10000 in milliseconds, the unit checkDuration returns, so each timeout
         * is ten seconds unless changed.
         */
        private int mConnectTimeout = 10000;
        private int mReadTimeout = 10000;
        private int mWriteTimeout = 10000;

        private int mRetryCount = 0;

        private HeaderIntercept mHeaderIntercept;

        private String mUserAgent = "";
        private MultiValueMap<String, String> mHeaders = new LinkedMultiValueMap<>();
        private MultiValueMap<String, String> mParams = new LinkedMultiValueMap<>();
        private boolean mMockModel = false;

        private NetworkExecutor mNetworkExecutor;

        public Builder(Context context) {
            // Only the application context is kept, so the config does not hold on to an activity,
            // and a null context fails here.
            this.mContext = context.getApplicationContext();
        }

        public Builder headerIntercept(HeaderIntercept headerIntercept) {
            this.mHeaderIntercept = headerIntercept;
            return this;
        }

        /**
         * Switches mock mode on; there is no builder call that switches it back off.
         */
        public Builder mockModel() {
            mMockModel = true;
            return this;
        }

        public Builder connectionTimeout(int timeout, TimeUnit unit) {
            // For example, connectionTimeout(5, TimeUnit.SECONDS) stores 5000.
            this.mConnectTimeout = checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder readTimeout(int timeout, TimeUnit unit) {
            this.mReadTimeout = checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder writeTimeout(int timeout, TimeUnit unit) {
            this.mWriteTimeout = checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder retry(int retry) {
            this.mRetryCount = retry;
            return this;
        }

        public Builder addHeader(String key, String val) {
            mHeaders.add(key, val);
            return this;
        }

        public Builder addParam(String key, String val) {
            mParams.add(key, val);
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.mUserAgent = userAgent;
            return this;
        }

        public Builder networkExecutor(NetworkExecutor networkExecutor) {
            this.mNetworkExecutor = networkExecutor;
            return this;
        }

        public SimplyHttpConfig build() {
            return new SimplyHttpConfig(this);
        }

        public Context getContext() {
            return mContext;
        }

        public int getConnectTimeout() {
            return mConnectTimeout;
        }

        /**
         * Checks that a duration is not negative and converts it to milliseconds that fit an int.
         * Zero is allowed and stays 0, and 3 MINUTES gives 180000. 500 MICROSECONDS truncates to 0
         * ms while the input is positive, so it fails as too small. 30 DAYS is 2592000000 ms,
         * above Integer.MAX_VALUE, so it fails as too large. Every caller passes the name timeout,
         * so the messages read, for example, timeout < 0.
         */
        private static int checkDuration(String name, long duration, TimeUnit unit) {
            if (duration < 0) throw new IllegalArgumentException(name + " < 0");
            if (unit == null) throw new NullPointerException("unit == null");
            long millis = unit.toMillis(duration);
            if (millis > Integer.MAX_VALUE) throw new IllegalArgumentException(
                    name + " too large.");
            if (millis == 0 && duration > 0) throw new IllegalArgumentException(
                    name + " too small.");
            return (int) millis;
        }

        public int getWriteTimeout() {
            return mWriteTimeout;
        }

        public int getReadTimeout() {
            return mReadTimeout;
        }

        public int getRetryCount() {
            return mRetryCount;
        }

        public MultiValueMap<String, String> getHeaders() {
            return mHeaders;
        }

        public MultiValueMap<String, String> getParams() {
            return mParams;
        }

        public NetworkExecutor getNetworkExecutor() {
            return mNetworkExecutor;
        }
    }
}
