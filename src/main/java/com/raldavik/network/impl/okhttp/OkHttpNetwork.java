/*
 * BasicNetwork backed by one OkHttpClient built from the config's read, connect and write
 * timeouts, all in milliseconds. Outside mock mode, the client resolves hosts through the shared
 * OkHttpDns instance. Each call to getJoinUpInterceptor returns a new OkHttpInterceptor wrapping
 * that same client.
 */
package com.raldavik.network.impl.okhttp;

import com.raldavik.network.BasicNetwork;
import com.raldavik.network.SimplyHttpConfig;
import com.raldavik.network.chain.Interceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpNetwork extends BasicNetwork {

    private OkHttpClient mOkHttpClient;

    public OkHttpNetwork(SimplyHttpConfig config) {
        super(config);

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);
        if(!config.isMockModel()){
            builder.dns(OkHttpDns.getInstance(config.getContext()));
        }

        mOkHttpClient = builder.build();
    }

    @Override
    protected Interceptor getJoinUpInterceptor() {
        return new OkHttpInterceptor(mOkHttpClient);
    }
}
