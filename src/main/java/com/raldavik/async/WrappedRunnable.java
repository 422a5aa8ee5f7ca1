/*
 * Stores the Runnable given to its constructor. Only the getRealRunnable overload that takes an
 * argument returns it, and that overload ignores the argument.
 */
package com.raldavik.async;

import android.support.annotation.NonNull;

/**
 * 封装的Runnable对象，此对象实现了Runnable对象的排序接口
 */
public class WrappedRunnable implements Comparable, Runnable {

    private Runnable mRunnable;

    public WrappedRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public void run() {
    }

    @Override
    public int compareTo(@NonNull Object another) {
        return 0;
    }

    public Runnable getRealRunnable(Runnable runnable) {
          return mRunnable;
     }

    public Runnable getRealRunnable() {
        return null;
    }
 }
