package com.raldavik.network;

import com.raldavik.network.request.BasicRequest;

/**
 * Represent the implementation of network
 */
public interface NetworkExecutor {

    /**
     * Initiate a network connection to perform a network request
     * @param basicRequest Network request
     */
    void execute(BasicRequest<?> basicRequest) throws Exception;

    /**
     * set the header intercept
     * @param intercept intercept
     */
    void setHeaderIntercept(HeaderIntercept intercept);
}
