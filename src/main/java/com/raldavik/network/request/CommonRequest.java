/*
 * Parses the body as JSON into mResClass, which is CommonResponse unless another class is given.
 * The result goes down the error path when parsing produced null or when a CommonResponse reports
 * a false status. transformError then copies the message, status and response code of such a
 * CommonResponse into the CommonError.
 */
package com.raldavik.network.request;

import com.alibaba.fastjson.JSON;
import com.raldavik.network.Headers;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;

public class CommonRequest extends BasicRequest {
    Class mResClass = CommonResponse.class;

    CommonRequest(RequestBuilder builder) {
        super(builder);
    }

    CommonRequest(RequestBuilder builder, Class resClass) {
        super(builder);
        mResClass = resClass;
    }

    @Override
    public Object parseResponse(Headers headers, byte[] response){
        Object resultObject = null;
        try {
            // Any parse failure is printed and yields null, which onResponse turns into an error.
            if (response != null) resultObject = JSON.parseObject(new String(response), mResClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject;
    }

    protected void onResponse(Object response) {
        // Results of any other class count as success whenever they are not null.
        if (response == null || (response instanceof CommonResponse && !((CommonResponse) response).isStatus())) {
            CommonError error = transformError(response);
            onErrorResponse(error);
        } else {
            super.onResponse(response);
        }
    }

    protected CommonError transformError(Object object) {
        if (object instanceof CommonError) return (CommonError) object;
        if (object instanceof CommonResponse) {
            CommonError error = new CommonError(object);
            CommonResponse response = (CommonResponse) object;
            error.setMessage(response.getMessage());
            error.setStatus(response.isStatus());
            error.setResponseCode(response.getResponseCode());
            return error;
        }
        return super.transformError(object);
    }
}
