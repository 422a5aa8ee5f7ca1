/*
 * A Callable that runs on the engine pool: it makes the synchronous send and passes either the
 * response or the SDGApiException to the callback. With a null callback the result is discarded,
 * and call always returns null.
 */
package com.raldavik.sdgapi.api;

import java.util.concurrent.Callable;

public class SDGApiRequestOperation implements Callable {
    private SDGApiRequest request;
    private SDGApiResponse response;
    private SDGApiCallback callback;
    public SDGApiRequestOperation(SDGApiRequest req,SDGApiCallback callback){
        if(req!=null)
            this.request=req;
        if(callback!=null)
            this.callback=callback;
    }

    public Object call(){
        try {
            this.response=SDGApiEngine.startSynchronous(request);
            if(this.callback!=null)
            {
                callback.onResponse(request,response);
            }
        } catch (SDGApiException e) {
            if(this.callback!=null)
            {
                callback.onFail(request,e);
            }
        }
        return null;
    }
}
