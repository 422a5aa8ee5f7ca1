/*
 * Holds short-lived values under string keys, each wrapped in a VanguardTask that stops being
 * served after VanguardTask.LIVE_TIME milliseconds or after one read. store creates or refreshes
 * an entry and then runs a sweep. getData hands a value out and marks it hit. tryReleaseTask drops
 * expired entries and, while any remain, reschedules itself through TaskHandler every
 * CLEAR_INTERVAL milliseconds. The shared map is guarded by mLock during inserts, reads in getData
 * and the sweep.
 */
package com.raldavik.vanguard;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VanguardManager {
    /**
     * Sweep period in milliseconds; with a 10000 ms live time an expired entry can stay in the map
     * up to about 3000 ms longer before a sweep removes it.
     */
    private final int CLEAR_INTERVAL = 3000;
    private Map<String, VanguardTask> mTransienceDataMap = new HashMap<>();
    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so Single
     * must first be touched on a thread that has a Looper, and sweeps then run on that thread.
     */
    private TaskHandler mHandler = new TaskHandler(this);
    private Object mLock = new Object();

    private VanguardManager() {
    }

    public static VanguardManager instance() {
        return Single.mVanguardManager;
    }

    public void store(String key, Object object) {
        VanguardTask vanguardTask = mTransienceDataMap.get(key);
        // An entry that is still available is refreshed in place, which resets its modify time but
        // keeps its hit count; a missing, empty or expired entry is replaced by a fresh task.
        if (vanguardTask != null && vanguardTask.available()) {
            vanguardTask.setData(object);
        } else {
            VanguardTask task = new VanguardTask();
            task.setData(object);
            synchronized (mLock) {
                mTransienceDataMap.put(key, task);
            }
            // Sweeping after each new entry restarts the periodic clean-up if it had stopped
            // because the map was empty.
            tryReleaseTask();
        }
    }


    public Object getData(String key) {
        synchronized (mLock) {
            VanguardTask vanguardTask = mTransienceDataMap.get(key);
            if (vanguardTask == null || !vanguardTask.available()) {
                return null;
            }
            // The hit is counted before returning, so with HIT_MAX of 1 the entry is expired at
            // once and a second getData for the same key returns null.
            vanguardTask.hit();
            return vanguardTask.getData();
        }
    }

    public boolean available(String key) {
        return mTransienceDataMap.containsKey(key) && mTransienceDataMap.get(key).available();
    }

    /**
     * 无论此数据是否被获取, 在{@link VanguardTask#LIVE_TIME} 后 会被清除
     */
    public void tryReleaseTask() {
        if (mTransienceDataMap.size() == 0) {
            return;
        }
        // A pending sweep message is removed first, so repeated calls leave at most one sweep
        // scheduled.
        mHandler.removeMessages(TaskHandler.TRY_RELEASE_TASK);
        synchronized (mLock) {

            Iterator<Map.Entry<String, VanguardTask>> iterator = mTransienceDataMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, VanguardTask> entry = iterator.next();
                if (entry.getValue().isExpire()) {
                    iterator.remove();
                }
            }
        }

        // Rescheduling stops once the map is empty; the next store that adds an entry starts it
        // again.
        if (mTransienceDataMap.size() > 0) {
            mHandler.sendEmptyMessageDelayed(TaskHandler.TRY_RELEASE_TASK, CLEAR_INTERVAL);
        }
    }


    private static class TaskHandler extends Handler {
        public static final int TRY_RELEASE_TASK = 1;
        private VanguardManager mVanguardManager;

        public TaskHandler(VanguardManager manager) {
            mVanguardManager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRY_RELEASE_TASK) {
                mVanguardManager.tryReleaseTask();
            }
        }
    }

    public static class Single {
        static VanguardManager mVanguardManager = new VanguardManager();
    }
}
