/*
 * Keeps a process-wide map of strings by key; set stores or overwrites a value, and get returns it
 * once and removes the entry, so a second get for the same key yields null.
 */
package com.raldavik.sjlh.app.main.module.safejsinterface;

import java.util.HashMap;
import java.util.Map;

public class FormdataOperation {
    public static Map<String,String> formData = new HashMap<String,String>();

    public static void set(String key, String data){
        formData.put(key,data);
    }

    public static String get(String key){
        String ret = formData.get(key);
        formData.remove(key);
        return ret;
    }
}
