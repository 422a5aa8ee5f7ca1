/*
 * Binds a weakly held callback object, a tag and extra arguments to the annotated methods that
 * should receive a network result. The constructor scans the callback's class once for
 * NetworkCallback methods whose name matches the tag, and splits them into success and failure
 * lists by annotation type. The two invoke methods then build an argument array of the result or
 * error followed by the extra arguments, reflectively call every method whose parameter types fit,
 * and report to AppTraceTool when the call flag stays false. release empties the state afterwards.
 */
package com.raldavik.network.response;

import android.text.TextUtils;
import android.util.Log;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.utils.SLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 方法回调触发类
 *
 */
public class Subscription {



    private static final String TAG = "Subscription";

    /**
     * Separates several tags in one annotation name; for example, name "login;refresh" matches tag
     * "refresh".
     */
    private static final String SEP = ";";

    /**
     * 成功方法列表
     */
    private List<Method> mSuccessMethods;

    /**
     * 失败方法列表
     */
    private List<Method> mFailedMethods;

    /**
     * 回调对象
     */
    private WeakReference<Object> mResponseCallbackRef;

    /**
     * 方法回调方法名
     */
    private String mResponseTag;

    /**
     * 方法回调参数列表
     */
    private Object[] mResponseCallbackParams;


    /**
     * Method lookup happens only here; if the reference is null or already cleared, both lists
     * stay empty and every later invoke only reaches the trace.
     */
    public Subscription(WeakReference<Object> callback, String tag, Object[] params) {
        this.mResponseCallbackRef = callback;
        this.mResponseTag = tag;
        this.mResponseCallbackParams = params;
        mSuccessMethods = new ArrayList<Method>();
        mFailedMethods = new ArrayList<Method>();
        findSubscriberMethods(mResponseCallbackRef, mResponseTag, mSuccessMethods, mFailedMethods);
    }

    /**
     * 回调成功事件
     *
     * @param result 成功之后的返回值
     */
    public void invokeResponseSuccessCallback(Object result) {
        try {
            // The result always takes slot 0 and the extra params follow in order, so with params
            // {7, "a"} the array is [result, 7, "a"] and a callback must declare the result type,
            // then int or Integer, then String.
            Object[] invokeParams = new Object[mResponseCallbackParams == null ? 1 : 1 + mResponseCallbackParams.length];
            invokeParams[0] = result;
            if (mResponseCallbackParams != null && mResponseCallbackParams.length > 0) {
                for (int i = 0; i < mResponseCallbackParams.length; i++) {
                    invokeParams[i + 1] = mResponseCallbackParams[i];
                }
            }
            boolean invoked = false;

            // Every matching method is called, not only the first, so two annotated overloads with
            // fitting parameters both run.
            for (Method method : mSuccessMethods) {
                if (paramsMatch(method.getParameterTypes(), invokeParams)) {
                   // The weak reference is read on each call, so an object collected between
                   // lookup and delivery gets no callback.
                   if(mResponseCallbackRef.get()!=null) {
                       method.invoke(mResponseCallbackRef.get(), invokeParams);
                       invoked = true;
                   }else{
                       SLog.d(TAG,"---------mResponseCallbackRef--false--------------");
                       // 回调对象已回收，继续检查剩余方法并重置调用标记
                       invoked = false;
                   }
                }
            }
            // Reached when the flag is still false after the loop, for example when no parameter
            // list fits or the callback object was collected; the tag and arguments go to the
            // trace.
            if (!invoked) {
                AppTraceTool.traceNetworkInvoke(mResponseTag, "success", invokeParams);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调失败事件
     *
     * @param error 错误信息
     */
    public void invokeResponseFailedCallback(CommonError error) {
        try {
            // Same layout as the success path, with the CommonError in slot 0, so failure methods
            // declare CommonError or a supertype such as Object first.
            Object[] invokeParams = new Object[mResponseCallbackParams == null ? 1 : 1 + mResponseCallbackParams.length];
            invokeParams[0] = error;
            if (mResponseCallbackParams != null && mResponseCallbackParams.length > 0) {
                for (int i = 0; i < mResponseCallbackParams.length; i++) {
                    invokeParams[i + 1] = mResponseCallbackParams[i];
                }
            }
            boolean invoked = false;
            for (Method method : mFailedMethods) {
                if (paramsMatch(method.getParameterTypes(), invokeParams)) {
                    if(mResponseCallbackRef.get()!=null) {
                        method.invoke(mResponseCallbackRef.get(), invokeParams);
                        invoked = true;
                    }else{
                        SLog.d(TAG,"---------mResponseCallbackRef--false--------------");
                        // 回调对象已回收，继续检查剩余方法并重置调用标记
                        invoked = false;
                    }

                }
            }
            if (!invoked) {
                AppTraceTool.traceNetworkInvoke(mResponseTag, "failure", invokeParams);

            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lengths must be equal. A null argument matches any non-primitive parameter type. Otherwise the class names
     * must be equal, after primitives are mapped to wrappers, or the parameter must be assignable
     * from the argument.
     */
    private boolean paramsMatch(Class[] methodParams, Object[] invokeMedthodParams) {
        if (methodParams != null && invokeMedthodParams != null) {
            if (methodParams.length != invokeMedthodParams.length) {
                System.out.println("Params length do not match!");
                return false;
            }
            for (int i = 0; i < methodParams.length; i++) {
                // Mapping primitives to wrapper names lets a boxed argument such as an Integer
                // match an int parameter, because isAssignableFrom is false between int and
                // Integer.
                String methodParamClassName = getClassName(methodParams[i]);
                if (invokeMedthodParams[i] == null) {
                    if (methodParams[i].isPrimitive()) {
                        return false;
                    }
                    continue;
                }
                String invokedParamClassName = invokeMedthodParams[i].getClass().getName();
                if (!TextUtils.equals(methodParamClassName, invokedParamClassName)) {
                    // Assignability covers subclasses and implemented interfaces; for example, an
                    // ArrayList argument fits a List parameter even though the names differ.
                    if (!methodParams[i].isAssignableFrom(invokeMedthodParams[i].getClass())) {
                        System.out.println("Invoke method param do not match, methodParamClassName:" + methodParamClassName + ",invoked param className:" + invokedParamClassName);
                        System.out.println(String.format("%s is %s assignableFrom %s", methodParamClassName, methodParams[i].isAssignableFrom(invokeMedthodParams[i].getClass()) ? "" : "not", invokedParamClassName));
                        // This scan of the argument's direct interfaces only logs, and the method
                        // still returns false for this parameter.
                        for (Class clazz : invokeMedthodParams[i].getClass().getInterfaces()) {
                            if (TextUtils.equals(clazz.getName(), methodParamClassName)) {
                                String msg = "Invoke method param do match, methodParamClassName:" + methodParamClassName + ",invoked interface className:" + clazz.getName();
                                Log.d(TAG, msg);
                                System.out.println(msg);
                            }
                        }

                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the six primitives listed are translated; any other class, including every reference
     * type, keeps its own name.
     */
    private String getClassName(Class c) {
        switch (c.getName()) {
            case "int":
                return "java.lang.Integer";
            case "long":
                return "java.lang.Long";
            case "short":
                return "java.lang.Short";
            case "boolean":
                return "java.lang.Boolean";
            case "double":
                return "java.lang.Double";
            case "float":
                return "java.lang.Float";
            default:
                break;
        }
        return c.getName();
    }

    /**
     * After release both lists are empty, so a later invoke call matches nothing and goes straight
     * to the trace with a null tag.
     */
    public void release() {
        mResponseCallbackRef = null;
        mResponseTag = null;
        mResponseCallbackParams = null;
        mSuccessMethods.clear();
        mFailedMethods.clear();
    }

    /**
     * 查找所有执行方法
     *
     * @param callback
     * @param findMethodName
     * @param successMethods
     * @param failedMethods
     */
    public static void findSubscriberMethods(WeakReference<Object> callback, String findMethodName, List<Method> successMethods, List<Method> failedMethods) {
        if (callback == null || callback.get() == null)
            return;
        Class clazz = null;
        // A Class object can itself be passed as the callback, and then its own methods are
        // searched instead of those of java.lang.Class.
        if (callback.get() instanceof Class) {
            clazz = (Class) callback.get();
        } else {
            clazz = callback.get().getClass();
        }
        try {
            Class clz = null;
            // The class is reloaded by name through its own loader; a class with no loader makes
            // this throw, which the generic catch absorbs, leaving both lists empty.
            clz = clazz.getClassLoader().loadClass(clazz.getName());
            // getDeclaredMethods includes private methods of this class but no inherited ones,
            // which is why matches are made accessible later.
            Method[] declaredMethods = clz.getDeclaredMethods();
            if (declaredMethods == null)
                return;
            successMethods.addAll(findSubscriberMethods(declaredMethods, findMethodName, ResponseType.SUCCESS));
            failedMethods.addAll(findSubscriberMethods(declaredMethods, findMethodName, ResponseType.FAILED));
            /**从当前类获取函数失败时，改从公共方法中查找***/
            if (successMethods == null || successMethods.isEmpty()) {
                // getMethods adds inherited public methods, so a tag handled only in a superclass
                // is found here; this pass runs only when the declared pass found nothing.
                successMethods.addAll(findSubscriberMethods(clz.getMethods(), findMethodName, ResponseType.SUCCESS));
            }

            if (failedMethods == null || failedMethods.isEmpty()) {
                failedMethods.addAll(findSubscriberMethods(clz.getMethods(), findMethodName, ResponseType.FAILED));

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static List<Method> findSubscriberMethods(Method[] declaredMethods, String findMethodName, ResponseType type) {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : declaredMethods) {
            if (method.isAnnotationPresent(NetworkCallback.class)) {
                NetworkCallback callback = method.getAnnotation(NetworkCallback.class);
                boolean find = false;
                // A name containing the separator is split and matches if any part equals the tag;
                // otherwise the whole name must equal the tag exactly.
                if (!TextUtils.isEmpty(callback.name()) && callback.name().contains(SEP)) {
                    String[] names = callback.name().split(SEP);
                    for (String n : names) {
                        if (!TextUtils.equals(findMethodName, n))
                            continue;
                        else {
                            find = true;
                            break;
                        }
                    }
                } else if (TextUtils.equals(callback.name(), findMethodName)) {
                    find = true;
                }

                if (!find) continue;
                // The annotation's type is compared only after the name matches, so one call
                // builds either the success list or the failed list.
                if (callback.type() == type) {
                    // Lets private and other non-public callbacks be invoked reflectively later.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    public String getResponseTag() {
        return mResponseTag;
    }
}
