package com.raldavik.livebus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

public class LiveBus {
    private static ArrayMap<String, EventLiveData> sSubjectMap = new ArrayMap<>();
    private static SparseArray<EventLiveData> cmdMap = new SparseArray<>();

    private LiveBus() {
    }

    @NonNull
    private static EventLiveData getLiveData(String eventName) {
        EventLiveData subject = sSubjectMap.get(eventName);
        if (subject == null) {
            subject = new EventLiveData(eventName);
            sSubjectMap.put(eventName, subject);
        }
        return sSubjectMap.get(eventName);
    }

    private static EventLiveData getLiveCmd(int cmd){
        EventLiveData subject = cmdMap.get(cmd);
        if (subject == null) {
            subject = new EventLiveData(cmd);
            cmdMap.put(cmd, subject);
        }
        return cmdMap.get(cmd);
    }

    public static void subscribe(String eventName, @NonNull LifecycleOwner owner, @NonNull Observer observer) {
        getLiveData(eventName).observe(owner, observer);
    }

    public static void subscribe(int cmd, @NonNull LifecycleOwner owner, @NonNull Observer observer) {
        getLiveCmd(cmd).observe(owner, observer);
    }

    public static void unregister(String eventName){
        if(!TextUtils.isEmpty(eventName))
            sSubjectMap.remove(eventName);
    }

    public static void unregister(int cmd){
        if(cmd>0)
            cmdMap.remove(cmd);
    }

    public static void publish(String eventName, @NonNull Object t) {
        getLiveData(eventName).update(t);

    }
    public static void publish(int cmd, @NonNull Object t) {
        getLiveCmd(cmd).update(t);

    }

    public static void subscribe(FragmentActivity activity, Observer observer, final Class model){
    }

    public static void subscribe(Fragment fragment, final Class model, Observer observer){
        ViewModelProviders.of(fragment).get(model);
    }
}
