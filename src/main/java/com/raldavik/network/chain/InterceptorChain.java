/*
 * Walks a list of interceptors by index. Each proceed call runs the interceptor at the current
 * index and hands it a new chain one position further on. That new chain carries the request
 * passed to proceed, so an interceptor can replace the request that later steps see.
 */
package com.raldavik.network.chain;

import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.request.BasicRequest;

import java.util.List;

public class InterceptorChain implements Interceptor.Chain {
    private final List<Interceptor> mInterceptors;
    private final int index;
    private final BasicRequest mRequest;

    public InterceptorChain(List<Interceptor> interceptors, int index, BasicRequest mRequest) {
        this.mInterceptors = interceptors;
        this.index = index;
        this.mRequest = mRequest;
    }

    @Override
    public CompleteResponse proceed(BasicRequest request) throws Exception {
        // Reaching the end means the last interceptor called proceed instead of producing a
        // response itself. With three interceptors, indexes 0 to 2 run, and index 3 trips this
        // error.
        if (index >= mInterceptors.size()) throw new AssertionError("Index out of Interceptors");

        InterceptorChain next = new InterceptorChain(mInterceptors, index + 1, request);
        Interceptor interceptor = mInterceptors.get(index);
        CompleteResponse response = interceptor.interceptor(next);

        // A null from any interceptor is turned into an exception here, so callers of proceed
        // never receive null.
        if (response == null) {
            throw new NullPointerException("interceptor " + interceptor
                    + " returned null CompleteResponse");
        }
        return response;
    }

    @Override
    public BasicRequest request() {
        return mRequest;
    }
}
