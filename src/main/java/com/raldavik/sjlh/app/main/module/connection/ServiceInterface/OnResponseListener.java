/*
 * Parses a JSON reply into the entity class given to the constructor and hands it to the
 * subclass's onResponse, or reports one of three fixed error messages to onError. parSer parses
 * and dispatches in one step. parSerNoResponse only stores the result, for a caller such as
 * NetworkManager to dispatch later. The last parsed object stays available through getData and
 * getBaseDate.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

import com.alibaba.fastjson.JSON;
import com.raldavik.sjlh.app.main.model.BaseEntity;

public abstract class OnResponseListener<T extends BaseEntity> {


    public static final String ERRORFROMSERVICE = "服务接口错误";
    public static final String ERRORCHANGE = "JSON转换错误转换异常";
    public static final String ERRORNULL = "JSON转换错误获得空对象";
    public abstract void onResponse(T t);
    public abstract void onError(String error);
    private Class<T> aClass;
    private T t;
    public OnResponseListener(Class<T> c) {
        this.aClass = c;
    }
    public void parSer(String json) {
        try {
            // A null parse result goes to onError(ERRORNULL), and any exception thrown while
            // parsing or in onResponse goes to onError(ERRORCHANGE).
            t = JSON.parseObject(json, aClass);
            if (t != null) {
                onResponse(t);
            } else {
                onError(ERRORNULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(ERRORCHANGE);
        }
    }

    public void parSerNoResponse(String json){
        try {
            // When parsing throws, t keeps whatever the previous parse left in it.
            t = JSON.parseObject(json, aClass);
        } catch (Exception e) {
            e.printStackTrace();
            onError(ERRORCHANGE);
        }

    }



    public T getData(){
        return t;
    }

    public BaseEntity getBaseDate(){
        // Never returns null, so status and code checks can run on an empty BaseEntity when
        // nothing was parsed.
        return t==null?new BaseEntity():t;
    }



}
