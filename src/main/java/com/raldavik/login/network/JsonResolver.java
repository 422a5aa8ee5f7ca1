/*
 * Turns response text into objects with fastjson, taking the target type from a class's generic
 * superclass. String targets get the text back unchanged.
 */
package com.raldavik.login.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonResolver implements Resolver {

    /**
     * 单个JSON解析
     */
    @Override
    public Object parse(String response, Type type) throws JSONException {
        if (type == String.class) {
            return response;
        } else {
            return JSON.parseObject(response, type);
        }
    }

    /**
     * 按 clz 父类的泛型参数解析
     */
    @Override
    public Object parse(String response, Class<?> clz) throws RuntimeException {
        if (clz == String.class) {
            return response;
        } else {
            // For example, for an anonymous subclass of UICallback<User>, getModelClazz yields
            // User and the text is parsed as a User.
            return parse(response, getModelClazz(clz));
        }
    }


    /**
     * 获取 clazz 父类的第一个泛型参数类型

     * @param clazz 类
     * @return 泛型类型
     */
    private Type getModelClazz(Class<?> clazz) {
        return getGenericType(0, clazz);
    }

    /**
     * 获取 Type 中 实现了 泛型的 类型
     *
     * @param index 下标
     * @return 泛型类型
     */
    private Type getGenericType(int index, Class<?> clazz) {
        Type superclass = clazz.getGenericSuperclass();
        // A superclass without type arguments falls back to Object.class.
        if (!(superclass instanceof ParameterizedType)) {
            return Object.class;
        }

        // 获取 泛型的参数
        Type[] types = ((ParameterizedType) superclass)
                .getActualTypeArguments();
        if (index >= types.length || index < 0) {
            throw new RuntimeException("Index outof bounds");
        }

        // A type argument that is itself parameterized or a type variable, such as List<User> or
        // T, is not a Class and also falls back to Object.class.
        if (!(types[index] instanceof Class)) {
            return Object.class;
        }

        return types[index];
    }
}
