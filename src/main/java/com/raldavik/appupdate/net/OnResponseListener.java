/*
 * Parses a JSON string into the BaseEntity subclass passed to the constructor and reports the
 * result through the abstract onResponse or onError. parSer parses and calls back in one step,
 * while parSerNoResponse only stores the result so the caller can decide when and how to deliver
 * it. The parsed object is kept in mT for getData and getBaseDate.
 */
package com.raldavik.appupdate.net;

import com.alibaba.fastjson.JSON;
import com.raldavik.appupdate.bean.BaseEntity;

public abstract class OnResponseListener<T extends BaseEntity> {
    public static final String ERRORCHANGE = "JSON转换错误转换异常";
    public static final String ERRORNULL = "JSON转换错误获得空对象";
    public static final String ERRORFROMSERVICE = "服务接口错误";

    /**
     * clazz is the type handed to the JSON parser and should be the same class as T.
     */
    public OnResponseListener(Class<T> clazz) {
        this.clazz = clazz;
    }

    private Class<T> clazz;
    /**
     * Holds the last parsed object; it is set only by a successful parse call, so a parse that
     * throws leaves the earlier value in place.
     */
    private T mT;


    /**
     * A non-null parse result goes to onResponse, a null result to onError with ERRORNULL, and any
     * exception is printed and reported as onError with ERRORCHANGE.
     */
    public void parSer(String Data) {
        try {
            mT = JSON.parseObject(Data, clazz);
            if (mT != null) {
                onResponse(mT);
            } else {

                onError(ERRORNULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(ERRORCHANGE);

        }


    }

    /**
     * Only stores the result; the caller must check getData and invoke onResponse or onError
     * itself, though a parse exception is still reported here with ERRORCHANGE.
     */
    public void parSerNoResponse(String Data) {
        try {
            mT = JSON.parseObject(Data, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            onError(ERRORCHANGE);

        }


    }

    public T getData() {
        return mT;

    }

    /**
     * Falls back to a new empty BaseEntity when nothing has been parsed, so callers can read
     * status and code without a null check.
     */
    public BaseEntity getBaseDate() {
        if (mT == null) {
            return new BaseEntity();

        }
        return mT;
    }

    public abstract void onResponse(T response);

    public abstract void onError(String error);
}
