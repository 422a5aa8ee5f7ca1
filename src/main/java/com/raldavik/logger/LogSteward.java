/*
 * Process-wide registry that holds log gathers under string keys until the work they record is
 * complete, then prints them.
 */
package com.raldavik.logger;

import com.raldavik.logger.gather.LogGather;

import java.util.HashMap;
import java.util.Map;

/**
 * log管理，管理所有的日志系统
 */
public class LogSteward {

    private static final String TAG = "LogSteward";

    private Map<String,LogGather> mGathers;

    private LogSteward() {
        mGathers = new HashMap<>();
    }

    /**
     * Holder class: the instance is built on the first instance() call, and only once.
     */
    private static class Single {
        private static LogSteward mSteward = new LogSteward();
    }

    public static LogSteward instance() {
      return Single.mSteward;
    }

    /**
     * Collecting again under the same key replaces the earlier gather.
     */
    public void collect(String hashCode,LogGather gather) {
        mGathers.put(hashCode,gather);
    }

    /**
     * An unknown key is ignored. Otherwise the gather prints, then its entry is removed.
     */
    public void collectComplete(String hashCode) {
        LogGather gather = mGathers.get(hashCode);
        if(gather == null) {
            return;
        }
        gather.print();
        mGathers.remove(hashCode);
    }

}
