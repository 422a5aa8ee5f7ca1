package com.raldavik.network;

import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.request.BasicRequest;

/**
 * Network abstraction interface class
 */

public interface Network {

    /**
     * execute the network request
     * @param basicRequest basic request
     * @return response
     */
    CompleteResponse performRequest(BasicRequest<?> basicRequest) throws Exception;
}
