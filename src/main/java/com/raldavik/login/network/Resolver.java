package com.raldavik.login.network;

import java.lang.reflect.Type;

/**
 * Turns a response string into an object, either by an explicit type or by a class's generic
 * superclass argument.
 */
public interface Resolver {
    // 将 JSON 字符串转化为 Java 实体
    Object parse(String response, Type type);
    // 区别就是 传入 实体类带有 泛型 ，一般 就是 BaseCallback
    Object parse(String response, Class<?> clz);
}
