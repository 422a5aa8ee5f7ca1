package com.raldavik.livebus;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.text.TextUtils;

import com.raldavik.vanguard.VanguardManager;

public class GeneralLiveData<T> extends MediatorLiveData<T>{

    private final static String TAG = "simply";
    private boolean isPreload = false;
    private String preloadKey;

    public void addSource(LiveData source){
    }

    @Override
    protected void onActive() {
        super.onActive();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
    }

    @Override
    public void setValue(T value) {
        if(isPreload||!TextUtils.isEmpty(preloadKey)){
            // 预加载数据缓存
            VanguardManager.instance().store(preloadKey, value);
        }
        super.setValue(value);
    }

    public void setDataForPreload(String key){
        preloadKey = key;
        isPreload = true;
    }
}
