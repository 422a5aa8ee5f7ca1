/*
 * Runs each request through an ordered interceptor list that is rebuilt for every call. The order
 * is caller-added interceptors first, then a cache interceptor, then a connect interceptor that
 * receives the config's header interceptor, and last the interceptor the subclass supplies through
 * getJoinUpInterceptor. The chain starts at position 0 of that list.
 */
package com.raldavik.network;

import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.chain.Interceptor;
import com.raldavik.network.chain.InterceptorChain;
import com.raldavik.network.chain.interceptor.CacheInterceptor;
import com.raldavik.network.chain.interceptor.ConnectInterceptor;
import com.raldavik.network.request.BasicRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicNetwork implements Network {

    private SimplyHttpConfig mConfig;

    private List<Interceptor> mFoundationInterceptor;
    private List<Interceptor> mInterceptors;

    public BasicNetwork(SimplyHttpConfig config) {
        this.mConfig = config;

        mFoundationInterceptor = new ArrayList<>();
        mInterceptors = new ArrayList<>();

        // add foundation interceptor
        mFoundationInterceptor.add(new CacheInterceptor());
        // The header interceptor is read from the config here, so a null config fails during
        // construction.
        mFoundationInterceptor.add(new ConnectInterceptor(mConfig.getHeaderInterceptor()));
    }

    @Override
    public CompleteResponse performRequest(BasicRequest<?> request) throws Exception {
        return new InterceptorChain(getRealInterceptor(),
                0, request).proceed(request);
    }

    /**
     * The list is copied fresh for each request, so interceptors added later take effect on the
     * next call, and the subclass interceptor always comes last.
     */
    private List<Interceptor> getRealInterceptor() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.addAll(mInterceptors);
        interceptors.addAll(mFoundationInterceptor);
        interceptors.add(getJoinUpInterceptor());

        return interceptors;
    }

    public BasicNetwork addInterceptor(Interceptor interceptor) {
        // A null interceptor is ignored, and returning this allows chained calls.
        if (interceptor != null) {
            mInterceptors.add(interceptor);
        }

        return this;
    }

    /**
     * general get request interceptor
     *
     * @return Interceptor
     */
    protected abstract Interceptor getJoinUpInterceptor();
}
