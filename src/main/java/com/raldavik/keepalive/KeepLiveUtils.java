package com.raldavik.keepalive;

import android.text.TextUtils;

import com.raldavik.utils.BuildConfigUtils;

/**
 * 只有指定包名的APP才执行keepAlive。
 * */
public class KeepLiveUtils {

    public static boolean isKeepLiveApp(){
        String pkName = BuildConfigUtils.getPackageName();
        return TextUtils.equals(pkName, "com.garsabex.kaguanjia")
                || TextUtils.equals(pkName, "com.garsabex.pick");
    }
}
