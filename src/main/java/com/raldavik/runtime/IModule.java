/*
 * Abstract base for a pluggable runtime module. ModuleManager first sets its priority from config
 * and then calls createModule once. createModule stores the application context, runs onCreate,
 * and then runs the main-process or ":channel"-process hook, chosen by the current process name.
 * ModuleManager then drives appLaunch, enterForeground and enterBackground across all modules in
 * priority order. Observer registration is forwarded to whatever storage provider a subclass
 * returns, keyed by getObserverKey.
 */
package com.raldavik.runtime;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.storage.Storage;
import com.raldavik.storage.StorageObserver;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.Utilities;

public abstract class IModule<T> {
    /**
     * Sort key for ModuleManager's comparator; modules with lower values run their callbacks
     * first.
     */
    int priority;
    protected Context mContext;

    abstract public void onCreate();

    void createModule(Context context) {
        // Keeps the application context rather than the caller's, so a module holding it does not
        // pin an Activity.
        mContext = context.getApplicationContext();
        onCreate();
        // Both checks compare the same current process name against different strings, so at most
        // one hook runs per process; any other process gets only onCreate.
        if(isMainProcess()) {
            onMainProcessCreate(context);
        }
        if (isPushProcess()) {
            onPushProcessCreate(context);
        }
    }

    protected void onMainProcessCreate(Context context) {
    }

    protected void onPushProcessCreate(Context context){}

    abstract protected void enterForeground();

    abstract protected void enterBackground();

    abstract protected void appLaunch();

    /**
     * ModuleManager stores the module under this value, while getModule looks up by interface
     * class name, so it must return that interface's fully qualified name for lookups to find it.
     */
    abstract public String getName();

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Unless a subclass overrides getStorageProvider, the provider is null and both registration
     * methods do nothing.
     */
    public void registerObserver(StorageObserver storageObserver) {
        Storage.Provider storageProvider = getStorageProvider();
        if(storageProvider != null) {
            storageProvider.registerStorageObserver(getObserverKey(), storageObserver);
        }
    }

    public void unregisterObserver(StorageObserver storageObserver){
        Storage.Provider storageProvider = getStorageProvider();
        if(storageProvider != null) {
            storageProvider.unregisterStorageObserver(storageObserver);
        }
    }

    protected Storage.Provider getStorageProvider(){
        return null;
    }

    protected String getObserverKey() {
        return null;
    }

    protected boolean isMainProcess(){
        return TextUtils.equals(BuildConfigUtils.getPackageName(), Utilities.getCurProcessNameV2());
    }

    private boolean isPushProcess(){
        return TextUtils.equals(BuildConfigUtils.getPackageName() + ":channel", Utilities.getCurProcessNameV2());
    }
}
