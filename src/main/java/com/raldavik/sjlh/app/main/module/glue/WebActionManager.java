/*
 * Keeps one process-wide list of watchers and tells each of them the key names that set_sync and
 * save actions write, so listeners learn which stored keys changed. The holder class creates the
 * single instance the first time getInstance is called. Watchers are called in the order they
 * registered.
 */
package com.raldavik.sjlh.app.main.module.glue;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebActionManager {

    private List<WebActionWatcher> mWatchList;

    private static class Instance {
        private static WebActionManager instance = new WebActionManager();
    }

    private WebActionManager() {
        mWatchList = new ArrayList<WebActionWatcher>();
    }

    public static WebActionManager getInstance() {
        return Instance.instance;
    }

    /**
     * Duplicates are detected with equals and ignored, so each watcher is notified once per key.
     */
    public void registerActionWatch(WebActionWatcher watcher) {
        if (mWatchList.contains(watcher)) {
            return;
        }
        mWatchList.add(watcher);
    }

    public void unregisterActionWatch(WebActionWatcher watcher) {
        if (mWatchList.contains(watcher)) {
            mWatchList.remove(watcher);
        }
    }

    /**
     * Only set_sync and save notify watchers; empty keys are skipped, and save sends one
     * notification per parameter key.
     */
    public void watchingAction(final ActionEvent actionEvent) {

        final String action = actionEvent.getAction();
        Map<String, Object> params = actionEvent.getParams();
        if ("set_sync".equalsIgnoreCase(action)) {
            String key = (String) params.get("key");
            if (TextUtils.isEmpty(key)) {
                return;
            }

            for (WebActionWatcher watcher : mWatchList) {
                watcher.watch(key);
            }
        } else if ("save".equalsIgnoreCase(action)) {
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    for (WebActionWatcher watcher : mWatchList) {
                        watcher.watch(key);
                    }
                }
            }
        }
    }

    public interface WebActionWatcher {
        public void watch(String key);
    }
}
