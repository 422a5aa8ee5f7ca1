/*
 * Stores and reads one landmark id string in the private "data_prefs" shared preferences, so every
 * caller with a Context sees the same value across app restarts.
 */
package com.raldavik.login.provider;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalProvider{

    private static final String DATA_PREFS = "data_prefs";

    public static void setLandmarkId(Context context,String landmarkId){
        SharedPreferences preferences = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        edit.putString("landmark_id", landmarkId);
        // commit writes to disk synchronously and blocks the calling thread until done.
        edit.commit();
    }

    public static String getLandmarkId(Context context){
        SharedPreferences preferences = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);

        // Returns an empty string when no id has been stored yet.
        return preferences.getString("landmark_id", "");
    }

}
