/*
 * Works out which build type the app is running as, using reflection on the host's BuildConfig and
 * Config classes plus an override kept in default SharedPreferences. getBuildType reads BUILD_TYPE
 * from a BuildConfig class. It finds that class from the APPLICATION_ID in Config. A stored
 * override is consulted only when that value is not release or beta. The package name, override
 * and protocol are cached in static fields, and the reset methods write new values through. The
 * is* predicates all derive their answer from getBuildType.
 */
package com.raldavik.utils;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Build的工具类<br>
 */
public class BuildConfigUtils {

    /**
     * Preference key shared by getBuildTypeFromFile and resetBuildType, so both read and write the
     * same entry.
     */
    private static final String BUILD_TYPE = "buildType";
    /**
     * Cached override; once non-empty it is returned without reading preferences again until
     * resetBuildType replaces it.
     */
    private static String mConfigBuildType = null;
    private static String mConfigHttpType = null;
    private static Context sContext;

    /**
     * Shared by getHostPackageName and getPackageName(null), so whichever fills it first decides
     * what getHostPackageName returns afterwards.
     */
    private static String packageName;

    /**
     * 获取编译类型
     *
     * @return
     */
    public static String getBuildType() {

        // A debug build reading "gray" from preferences returns "gray", while a release or beta
        // build ignores the stored value. On reflection failure this is "", which then falls
        // through to the override check.
        String buildType = (String) getBuildConfigValue("BUILD_TYPE");
        if (TextUtils.equals("release", buildType)
                || TextUtils.equals("beta", buildType)) {
            return buildType;
        }
        // 只有在release or beta 模式下才能够修改不生效
        String fileBuildType = getBuildTypeFromFile();
        // Matching ignores case but the stored spelling is returned, so "DAILY" comes back as
        // "DAILY" and isDaily's exact equals is false; the default "null" falls through to
        // buildType.
        if ("onlineDev".equalsIgnoreCase(fileBuildType)
                || "gray".equalsIgnoreCase(fileBuildType) || "daily".equalsIgnoreCase(fileBuildType)) {
            return fileBuildType;
        }
        return buildType;
    }

    public static String getHttpType() {
        if (!TextUtils.isEmpty(mConfigHttpType)) {
            return mConfigHttpType;
        }
        // Read once from Config's PROTOCOL; a null or empty value falls back to "http" and is
        // cached.
        mConfigHttpType = (String) getPLConfigValue("PROTOCOL");
        if (TextUtils.isEmpty(mConfigHttpType)) {
            mConfigHttpType = "http";
        }
        return mConfigHttpType;
    }

    private static String getBuildTypeFromFile() {
        if (!TextUtils.isEmpty(mConfigBuildType)) {
            return mConfigBuildType;
        }
        // Pre-set to the non-empty "null" so that if the context lookup or preference read throws,
        // later calls return the cache instead of retrying.
        mConfigBuildType = "null";
        try {
            mConfigBuildType = PreferenceManager
                    .getDefaultSharedPreferences(getContext()).getString(
                            BUILD_TYPE, "null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mConfigBuildType;
    }

    public static void resetBuildType(String buildType) {
        try {
            // commit writes synchronously; the in-memory cache below is updated even if the write
            // threw.
            PreferenceManager
                    .getDefaultSharedPreferences(getContext()).edit().putString(BUILD_TYPE, buildType).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mConfigBuildType = buildType;
    }

    @Deprecated
    private static Context getContext() {
        // Without a supplied Context, the Application is fetched through ActivityThread
        // reflection; on failure this stays null and callers' try blocks catch the resulting
        // exception.
        if (sContext == null) {
            try {
                Class<?> clazzThread = Class.forName("android.app.ActivityThread");
                Method methodCurrentActivityThread = clazzThread.getDeclaredMethod("currentActivityThread");
                Object activityThread = methodCurrentActivityThread.invoke(null);
                Method methodGetApplication = clazzThread.getDeclaredMethod("getApplication");
                Application application = (Application) methodGetApplication.invoke(activityThread);
                sContext = application.getApplicationContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sContext;
    }

    /**
     * 获取包名
     *
     * @return
     */
    public static String getPackageName() {
        return getHostPackageName();
    }

    public static String getPackageName(Context context) {
        if (context == null) {
            try {
                Class<?> clazzThread = Class.forName("android.app.ActivityThread");
                Method method = clazzThread.getDeclaredMethod("currentPackageName");
                // The method is invoked twice, once to test for null and once to store, and the
                // result overwrites the cache used by getHostPackageName.
                if (method.invoke(null) != null) {
                    packageName = (String) method.invoke(null);
                }
            } catch (Exception e) {
                packageName = null;
            }
            return packageName;
        } else {
            return context.getPackageName();
        }
    }

    public static String getHostPackageName() {
        if (packageName == null) {
            // A missing or non-String APPLICATION_ID is treated as fatal and thrown as an
            // unchecked exception.
            Object obj = ReflectUtils.getStaticProperty(getConfigClassName(), "APPLICATION_ID");
            if (obj != null && obj instanceof String) {
                packageName = (String) obj;
                return packageName;
            } else {
                throw new RuntimeException("com.garsabex.android.Config.APPLICATION_ID is NULL!!");
            }
        } else {
            return packageName;
        }
    }

    public static Class getConfigClass() {
        return ReflectUtils.getClass(getConfigClassName());
    }

    public static String getConfigClassName() {
        return "com.garsabex.android.Config";
    }

    public static Object getPLConfigValue(String key) {
        return ReflectUtils.getStaticProperty(getConfigClassName(), key);
    }

    public static Object getBuildConfigValue(String key) {
        try {
            // Suffix builds keep BuildConfig under the base package, so a trailing debug, daily,
            // gray or onlineDev segment is dropped: "a.b.c.debug" splits to four parts, the loop
            // appends "a.b.c" and breaks at i=2, giving "a.b.c.BuildConfig".
            String packageName = getHostPackageName();
            StringBuilder sb = new StringBuilder();
            String[] packs = packageName.split("\\.");
            String lastOne = packs[packs.length - 1];
            if (lastOne.equals("debug") || lastOne.equals("daily") || lastOne.equals("gray") || lastOne.equals("onlineDev")) {
                for (int i = 0; i < packs.length - 1; i++) {
                    sb.append(packs[i]);
                    if (i == packs.length - 2) {
                        break;
                    }
                    sb.append(".");
                }
                packageName = sb.toString();
            }
            String className = packageName + ".BuildConfig";
            Class clazz = Class.forName(className);
            Field field = clazz.getField(key);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取Config类中的静态属性
     *
     * @return
     */
    public static LinkedHashMap<String, Object> getAllBuildConfigValue() {
        Class clazz = getConfigClass();
        Field[] fields = clazz.getDeclaredFields();

        LinkedHashMap<String, Object> propertyMap = new LinkedHashMap<String, Object>();
        try {
            // One try wraps the whole loop, so an inaccessible field stops it and the entries
            // gathered so far are returned.
            for (Field field : fields) {
                propertyMap.put(field.getName(), field.get(clazz));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return propertyMap;
    }

    /**
     * 批量修改Config中的属性
     *
     * @param propertynames Config中的属性名称集合
     * @param values        需要修改属性值的集合
     */
    public static void resetBuildConfiValue(List<String> propertynames, List<Object> values) {
        if (propertynames == null || values == null) {
            return;
        }
        Class clazz = getConfigClass();
        if (clazz == null) {
            return;
        }
        // Pairs names and values by index up to the shorter list; a PROTOCOL change also refreshes
        // the getHttpType cache.
        for (int i = 0; i < propertynames.size() && i < values.size(); i++) {
            ReflectUtils.resetStaticProperty(clazz, propertynames.get(i), values.get(i));
            if (TextUtils.equals("PROTOCOL", propertynames.get(i))) {
                mConfigHttpType = (String) values.get(i);
            }
        }
    }

    /**
     * 修改Config中xxx的值
     *
     * @param propertyname 在Config中的属性名称
     * @param value        需要修改属性的值
     */
    public static void resetBuildConfiValue(String propertyname, Object value) {
        // A null value is ignored, and this form leaves mConfigHttpType as is, so getHttpType
        // keeps its cached protocol.
        if (propertyname == null || value == null) {
            return;
        }
        Class clazz = getConfigClass();
        if (clazz == null) {
            return;
        }
        ReflectUtils.resetStaticProperty(clazz, propertyname, value);
    }

    /**
     * 是否是发布模式
     * @return
     */
    public static boolean isRelease() {
        String buildType = getBuildType();
        // Both release and beta count as release mode.
        return TextUtils.equals(buildType, "release") || TextUtils.equals(buildType, "beta");
    }

    /**
     * 是否是线上模式
     *
     * @return
     */
    public static boolean isOnline() {
        final String buildType = getBuildType();
        boolean online = false;
        // getBuildType is null only when BuildConfig's BUILD_TYPE itself is null.
        if (buildType == null) {
            return online;
        }
        // onlineDev counts as online alongside release and beta, so a debug build overridden to
        // onlineDev reports true.
        if (buildType.equals("release") || buildType.equals("onlineDev")
                || buildType.equals("beta")) {
            online = true;
        }
        return online;
    }

    /**
     * 是否是灰度模式
     *
     * @return
     */
    public static boolean isGray() {
        boolean gray = false;
        final String buildType = getBuildType();
        if (buildType == null) {
            return gray;
        }
        // Exact, case-sensitive match against the resolved build type.
        if (buildType.equals("gray")) {
            gray = true;
        }
        return gray;
    }

    /**
     * 是否是日常模式
     *
     * @return
     */
    public static boolean isDaily() {
        boolean daily = false;
        final String buildType = getBuildType();
        if (buildType == null) {
            return daily;
        }
        // True for a build whose override is stored in lowercase, or whose compiled type is daily.
        if (buildType.equals("daily")) {
            daily = true;
        }
        return daily;
    }

    /**
     * 是否是调试模式
     *
     * @return
     */
    public static boolean isDebug() {
        boolean debug = false;
        final String buildType = getBuildType();
        if (buildType == null) {
            return debug;
        }
        // Stays false whenever a stored override replaced a compiled debug type.
        if (buildType.equals("debug")) {
            debug = true;
        }
        return debug;
    }
}
