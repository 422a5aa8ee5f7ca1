/*
 * Wraps the app's default SharedPreferences in a lazily created singleton that caches fetch
 * timestamps, location values and main-page data. Every write uses the one shared editor and is
 * committed synchronously before the method returns. The removeMainPage variants clear
 * progressively fewer fixed keys (everything; everything but lat/lng; everything but
 * lat/lng/area). Each variant also removes every comma-separated delivery key and its "-time"
 * companion.
 */
package com.raldavik.sjlh.app.main.module.connection.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldavik.sjlh.common.base.PreferenceProvider;

public class Storage {
    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;
    private static Storage instance = null;

    /**
     * The check is not synchronized, and only the context from the first call is used; contexts
     * passed later are ignored.
     */
    public static Storage getInstance(Context context) {
        if (null == instance) {
            instance = new Storage(context);
        }
        return instance;
    }

    private Storage(Context context) {
        sp = PreferenceProvider.instance(context).getDefaultPreference();
        editor = PreferenceProvider.instance(context).getDefaultEditor();
    }


    /**
     * After removal, readLastFetchTime returns 0 for this key, the same as if it had never been
     * saved.
     */
    public void removeLastFetchTime(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Stores the current wall-clock time in milliseconds under the caller's key.
     */
    public void saveLastFetchTime(String key) {
        editor.putLong(key, System.currentTimeMillis());
        editor.commit();
    }

    public long readLastFetchTime(String key) {
        long first = 0;
        first = sp.getLong(key, 0);
        return first;
    }

    /**
     * Removes location, area, shops, guide and category caches together with their time and count
     * keys. deliveyKeys must not be null; empty segments such as the middle of "a,,b" are skipped,
     * and each other segment k removes both k and k + "-time".
     */
    public void removeMainPage(String deliveyKeys){
        editor.remove("lat");
        editor.remove("lng");
        editor.remove("area");
        editor.remove("area-fetch-time");
        editor.remove("shops");
        editor.remove("shops-fetch-time");
        editor.remove("guide");
        editor.remove("guide-fetch-time");
        editor.remove("second-cat-items");
        editor.remove("second-cat-items-time");
        editor.remove("second-cat-items-count");
        editor.remove("second-cat-items-pageSize");
        editor.remove("feature-items");
        editor.remove("feature-items-time");
        editor.remove("feature-items-count");
        String[] delivery= deliveyKeys.split(",");
        if(delivery!=null){
            for(int i=0; i<delivery.length; i++){
                if(delivery[i] != null && !delivery[i].equals("")){
                    editor.remove(delivery[i] + "-time");
                    editor.remove(delivery[i]);
                }
            }
        }
        // All removals are committed together, so either the whole batch is written or none of it
        // is.
        editor.commit();
    }


    /**
     * Like removeMainPage, but keeps the stored lat and lng so the saved location survives the
     * reset.
     */
    public void removeMainPageExceptLatLng(String deliveyKeys){
        editor.remove("area");
        editor.remove("area-fetch-time");
        editor.remove("shops");
        editor.remove("shops-fetch-time");
        editor.remove("guide");
        editor.remove("guide-fetch-time");
        editor.remove("second-cat-items");
        editor.remove("second-cat-items-time");
        editor.remove("second-cat-items-count");
        editor.remove("second-cat-items-pageSize");
        editor.remove("feature-items");
        editor.remove("feature-items-time");
        editor.remove("feature-items-count");
        String[] delivery= deliveyKeys.split(",");
        if(delivery!=null){
            for(int i=0; i<delivery.length; i++){
                if(delivery[i] != null && !delivery[i].equals("")){
                    editor.remove(delivery[i] + "-time");
                    editor.remove(delivery[i]);
                }
            }
        }
        editor.commit();
    }

    /**
     * Also keeps area and its fetch time, so only shop, guide, category, feature and delivery
     * caches are cleared.
     */
    public void removeMainPageExceptLatLngArea(String deliveyKeys){
        editor.remove("shops");
        editor.remove("shops-fetch-time");
        editor.remove("guide");
        editor.remove("guide-fetch-time");
        editor.remove("second-cat-items");
        editor.remove("second-cat-items-time");
        editor.remove("second-cat-items-count");
        editor.remove("second-cat-items-pageSize");
        editor.remove("feature-items");
        editor.remove("feature-items-time");
        editor.remove("feature-items-count");
        String[] delivery= deliveyKeys.split(",");
        if(delivery!=null){
            for(int i=0; i<delivery.length; i++){
                if(delivery[i] != null && !delivery[i].equals("")){
                    editor.remove(delivery[i] + "-time");
                    editor.remove(delivery[i]);
                }
            }
        }
        editor.commit();
    }

    /**
     * Clears only the delivery boards named in the comma-separated key, removing each name and its
     * "-time" entry; key must not be null.
     */
    public void removeAllDeliveryBoard(String key){
        String[] delivery= key.split(",");
        if(delivery!=null){
            for(int i=0; i<delivery.length; i++){
                if(delivery[i] != null && !delivery[i].equals("")){
                    editor.remove(delivery[i] + "-time");
                    editor.remove(delivery[i]);
                }
            }
        }
        editor.commit();
    }

    /**
     * Latitude is stored as a String exactly as given; readLat returns null until it is saved.
     */
    public void saveLat(String lat){
        editor.putString("lat",lat);
        editor.commit();
    }

    public String readLat(){
        String first = null;
        first = sp.getString("lat",null);
        return first;
    }

    public void removeLat(){
        editor.remove("lat");
        editor.commit();
    }


    public void saveLng(String lng){
        editor.putString("lng",lng);
        editor.commit();
    }

    public String readLng(){
        String first = null;
        first = sp.getString("lng",null);
        return first;
    }

    public void removeLng(){
        editor.remove("lng");
        editor.commit();
    }

    /**
     * lid is stored as a String under its own key, separate from the main-page caches, so none of
     * the removeMainPage variants touch it.
     */
    public void saveLid(String lid){
        editor.putString("lid",lid);
        editor.commit();
    }

    public String readLid(){
        String first = null;
        first = sp.getString("lid", null);
        return first;
    }

    public void removeLid(){
        editor.remove("lid");
        editor.commit();
    }
}
