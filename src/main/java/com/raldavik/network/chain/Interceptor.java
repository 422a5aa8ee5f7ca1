/*
 * Defines a chain step: an interceptor reads the chain's request and may call proceed to reach
 * later steps.
 */
package com.raldavik.network.chain;

import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.request.BasicRequest;

public interface Interceptor {
    CompleteResponse interceptor(Chain chain) throws Exception;

    interface Chain{
        BasicRequest request();

        CompleteResponse proceed(BasicRequest request) throws Exception;
    }
}
