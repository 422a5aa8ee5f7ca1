/*
 * Contract to attach speech recognition to an Activity, detach it again, and set prompt text.
 */
package com.raldavik.runtime;

import android.app.Activity;

/**
 * 语音识别模块。
 */
public interface ISpeech {
    /**
     * 给Activity注入语音识别
     */
    void injectSpeech(Activity activity);

    /**
     * 取消给Activity注入语音识别
     */
    void unInjectSpeech(Activity activity);

    void setPromptText(String promptText);
}
