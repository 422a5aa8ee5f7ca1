package com.raldavik.livebus;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

public class EventLiveData extends LiveData<Object> {

    private String key;
    private int cmd;

    public EventLiveData(String key){
        this.key = key;
    }

    public EventLiveData(int cmd){
        this.cmd = cmd;
    }
    @SuppressWarnings("unchecked")
    public void update(Object value){
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            setValue(value);
        }else{
            postValue(value);
        }
    }

    @Override
    public void removeObserver(Observer<Object> observer) {
        super.removeObserver(observer);
        if(!hasObservers()) {
            LiveBus.unregister(key);
            LiveBus.unregister(cmd);
        }

    }

}
