/*
 * Reflection helpers that load classes by name, call static methods, and read or write static
 * fields. Any failure is printed, and the helper returns null (or does nothing) instead of
 * throwing.
 */
package com.raldavik.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具，失败时返回 null ·
 */
public class ReflectUtils {

    public static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 调用类的静态方法并返回结果 ·
     */
    public static Object getStaticMethod(String className, String methodName, Class[] paramTypes, Object[] args) {
        try {
            // getDeclaredMethod sees only methods declared on that class, not inherited ones, and
            // setAccessible lets private ones be called. Example: Integer, "parseInt",
            // {String.class}, {"42"} returns 42.
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            // A void method also returns null, so null alone does not tell success from failure.
            return method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getStaticProperty(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 修改类的静态属性 ·
     */
    public static void resetStaticProperty(Class clazz, String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
