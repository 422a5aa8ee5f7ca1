/*
 * Singleton registry that builds runtime modules from the assets file module.json and drives their
 * lifecycle. initialize creates the instance once: it reads the config, instantiates each listed
 * class by reflection, sets its priority and stores it under getName. It then calls createModule,
 * which runs each module's createModule once in priority order. appLaunch, enterForeground and
 * enterBackground fan out to the same sorted modules and record timing for AppTraceTool; the
 * RuntimeActivityCallbacks registered by the constructor trigger the foreground and background
 * pair. Every static accessor except the top-page URL pair throws until initialize has run.
 */
package com.raldavik.runtime;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.bean.ModuleInfo;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleManager {
    private static final String MODULE_CONFIG_NAME = "module.json";

    /**
     * Keyed by each module's getName, so a second module returning the same name replaces the
     * first.
     */
    private Map<String, IModule> mModules = new HashMap<>();
    /**
     * isCreated limits createModule to one pass even if initialize is called again; isLaunched
     * does the same for appLaunch.
     */
    private boolean isCreated = false, isLaunched = false;
    private Context mContext;

    /**
     * Static; RuntimeActivityCallbacks updates it on every resume, and enterBackground reports it
     * as the last page shown.
     */
    private static String mTopPageUrl = "unknown";

    /**
     * Set by appLaunch and by each enterForeground, so enterBackground measures time since the
     * most recent of the two.
     */
    private static long mAppLaunchedTime;

    /**
     * Later calls reuse the existing instance and ignore the new context; createModule then
     * returns early because isCreated is already true.
     */
    public static ModuleManager initialize(Context context) {
        if(mModuleManager == null) {
            mModuleManager = new ModuleManager(context);
        }

        mModuleManager.createModule();
        return mModuleManager;
    }

    public static <T> T getModule(Class<T> clazz) {
        if(mModuleManager == null) {
            throw new RuntimeException("Should initialize ModuleManager first!");
        }
        // Returns null when nothing is registered under that class name; the cast is unchecked, so
        // a module of the wrong type fails only where the caller uses the result.
        return (T) mModuleManager.mModules.get(clazz.getName());
    }

    public static void appLaunch() {
        // A second call returns here without rerunning module appLaunch or the launch trace.
        if(moduleLaunched()) return ;

        List<IModule> modules = getModules();
        Iterator<IModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            IModule module = iterator.next();
            module.appLaunch();
        }
        // Set only after every module's appLaunch returns, so an exception from one module leaves
        // the flag false.
        mModuleManager.isLaunched = true;

        mAppLaunchedTime = System.currentTimeMillis();
        AppTraceTool.traceLaunchApp();
    }

    public static void enterForeground() {
        List<IModule> modules = getModules();
        Iterator<IModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            IModule module = iterator.next();
            module.enterForeground();
        }
        SActionManager.getInstance().triggerAction("app_enter_foreground", SActionMessage.obtain());
        mAppLaunchedTime = System.currentTimeMillis();
        AppTraceTool.traceLaunchApp();
    }

    public static void enterBackground() {
        List<IModule> modules = getModules();
        Iterator<IModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            IModule module = iterator.next();
            module.enterBackground();
        }
        // Example: 12,340 ms since the last launch or foreground gives "12.3" seconds.
        String duration = String.format("%.1f", (System.currentTimeMillis() - mAppLaunchedTime) / 1000.0f);
        AppTraceTool.traceCloseApp(mTopPageUrl, duration);
    }

    private static List<IModule> getModules() {
        if(mModuleManager == null) {
            throw new RuntimeException("Should initialize ModuleManager first!");
        }
        List<IModule> list = new ArrayList<>();
        // Sorting a fresh copy gives callers a snapshot in priority order that does not depend on
        // HashMap iteration order.
        list.addAll(mModuleManager.mModules.values());
        Collections.sort(list, cellComparator);
        return list;
    }

    private static boolean moduleLaunched() {
        if(mModuleManager == null) {
            throw new RuntimeException("Should initialize ModuleManager first!");
        }
        return mModuleManager.isLaunched;
    }

    private static ModuleManager mModuleManager;

    private ModuleManager(Context context) {
        mContext = context.getApplicationContext();

        SActionManager.getInstance().init(mContext);

        RuntimeActivityCallbacks activityCallbacks = new RuntimeActivityCallbacks();
        ((Application) mContext).registerActivityLifecycleCallbacks(activityCallbacks);

        ModuleInfo config = getDefaultConfig();
        // getDefaultConfig returns null when module.json is missing or cannot be parsed, so
        // construction stops here instead of running with no modules.
        if (config == null || config.getModules() == null) {
            throw new RuntimeException("Module config error!");
        }

        List<ModuleInfo.Module> modules = config.getModules();
        for (ModuleInfo.Module module : modules) {
            IModule instance = instanceModule(module.getName());
            // instanceModule returns null for a class that cannot be found or instantiated, so one
            // bad entry is skipped and the rest still register.
            if (instance == null) continue;
            instance.setPriority(module.getPriority());
            registerModule(instance);
        }
    }

    private ModuleInfo getConfigFromManifest() {
        String pkgName = BuildConfigUtils.getPackageName();
        try {
            mContext.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData.keySet();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private ModuleInfo getDefaultConfig() {
        AssetManager assets = mContext.getAssets();
        InputStream is = null;
        ModuleInfo moduleInfo = null;
        try {
            is = assets.open(MODULE_CONFIG_NAME);
            String moduleJson = IOUtils.toString(is, "utf-8");
            moduleInfo = JSON.parseObject(moduleJson, ModuleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return moduleInfo;
    }

    private IModule instanceModule(String moduleName) {
        IModule module = null;
        try {
            Class<?> aClass = Class.forName(moduleName);
            // Each listed class needs an accessible no-argument constructor; otherwise the
            // exception is printed and null is returned.
            module = (IModule) aClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return module;
    }

    void registerModule(IModule module) {
        if(module == null) return ;
        mModules.put(module.getName(), module);
    }

    void unregisterModule(IModule module) {
        if(module == null) return;
        mModules.remove(module.getName());
    }

    void createModule() {
        if(isCreated) return ;

        List<IModule> modules = getModules();
        Iterator<IModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            IModule module = iterator.next();
            module.createModule(mContext);
        }

        isCreated = true;
    }

    /**
     * Orders modules by ascending priority; for example, priorities 10 and 5 put the module with 5
     * first.
     */
    protected static Comparator cellComparator = new Comparator<IModule>() {
        @Override
        public int compare(IModule c, IModule c2) {
            if (c != null && c2 != null) {
                return c.getPriority() < c2.getPriority() ? -1 : 1;
            }
            return 0;
        }
    };

    public static void setTopPageUrl(String url) {
        mTopPageUrl = url;
    }

    public static String getTopPageUrl(){
        return mTopPageUrl;
    }
}
