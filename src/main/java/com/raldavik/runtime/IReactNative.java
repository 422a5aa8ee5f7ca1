package com.raldavik.runtime;

/**
 * RN 渲染接口
 */
public interface IReactNative {
}
