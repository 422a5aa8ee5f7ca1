/*
 * Holds either a result or a CommonError, and is built only through the success and error
 * factories. Each private constructor sets one field and leaves the other null, so callers check
 * success() before reading getResult or getError.
 */
package com.raldavik.network.response;

import com.raldavik.network.error.CommonError;

/**
 *  
 *  业务回调对象
 *
 *  描述：
 *  业务回调对象，包含正常返回对象，或异常返回对象
 *
 */
public class BasicResponse<T> {
    
    private final T result;
    
    private final CommonError error;
    
    /**
     * 返回正常对象
     *
     * @param <T>
     * @param result
     * @return
     */
    public static <T> BasicResponse<T> success(T result) {
        return new BasicResponse<T>(result);
    }

    /**
     * 返回异常对象
     *
     * @param error
     * @return
     */
    public static BasicResponse error(CommonError error) {
        return new BasicResponse(error);
    }
    
    private BasicResponse(T result) {
        this.result = result;
        this.error = null;
    }

    private BasicResponse(CommonError error) {
        this.result = null;
        this.error = error;
    }
    
    /**
     * 是否请求成功或者失败
     *
     * @return 如果成功返回true，否则返回false
     */
    public boolean success() {
        // Success depends only on error being null: success(null) reports success with a null
        // result, and error(null) also reports success.
        return error == null;
    }
    
    /**
     * 返回结果
     * <p>
     *
     * @return 返回结果
     */
    public T getResult() {
        return result;
    }
    
    public CommonError getError() {
        return error;
    }
    
}
