/*
 * Keeps one process-wide stack of activities in push order and finishes them on request.
 * getInstance builds the single instance lazily with double-checked locking on a volatile field.
 * Callers push with addActivity and can later finish the top entry, every entry of one class,
 * everything above a given activity, or all of them. Each finishing method takes the activity off
 * the stack before calling finish.
 */
package com.raldavik.login.base;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * activity栈管理类
 *
 */
public class CActivityManager {
    /**
     * Activity集合
     */
    private Stack<Activity> mStack = null;

    private static volatile CActivityManager instance = null;

    /**
     * 单例模式
     */
    private CActivityManager() {
        mStack = new Stack<>();
    }

    public static CActivityManager getInstance() {
        if (instance == null) {
            synchronized (CActivityManager.class) {
                if (instance == null) {
                    instance = new CActivityManager();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (mStack != null) {
            mStack.push(activity);
        }
    }

    public void removeActivity(Activity activity) {
        // Stack.remove drops only the first matching entry.
        if (mStack != null) mStack.remove(activity);
    }

    public void popActivity() {
        if (mStack == null || mStack.isEmpty()) {
            return;
        }
        Activity activity = mStack.pop();
        if (activity != null) {
            activity.finish();
        }
    }

    public void clearActivity(Class<?> cls) {
        if (mStack == null) {
            return;
        }
        // Removing through the iterator keeps the loop valid while entries are dropped.
        for (Iterator<Activity> iterator = mStack.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            if (activity != null && activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    public void clearActivityTop(Activity activity) {
        // An activity that is not on the stack leaves it untouched. For example, with stack [A, B,
        // C] and C on top, clearActivityTop(B) finishes C, pops B, pushes it back and stops,
        // leaving [A, B].
        if (activity != null && mStack != null && mStack.search(activity) == -1) {
            return;
        }
        // The loop also stops at a null top entry, leaving that entry and everything below it in
        // place.
        while (mStack != null && !mStack.isEmpty() && mStack.peek() != null) {
            Activity pop = mStack.pop();
            if (pop != null && pop.equals(activity)) {
                mStack.push(pop);
                break;
            }
            if (pop != null) {
                pop.finish();
            }
        }
    }

    /**
     * 清除所有activity
     */
    public void clearAllActivity() {
        // Activities are finished from the top of the stack down.
        while (mStack != null && mStack.size() > 0) {
            Activity pop = mStack.pop();
            if (pop != null) {
                pop.finish();
            }
        }
    }


}
