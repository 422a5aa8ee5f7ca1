package com.raldavik.livebus;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.raldavik.vanguard.VanguardManager;

public abstract class GeneralViewModel<T extends GeneralLiveData> extends AndroidViewModel{

    public GeneralViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public void registerForPreload(GeneralLiveData<?> target, String key){
        // 标记数据在更新时按key缓存到预加载模块
        if(target!=null&&!TextUtils.isEmpty(key)) {
            target.setDataForPreload(key);
        }
    }

    public Object getPreloadData(String key){
        return VanguardManager.instance().getData(key);
    }
}
