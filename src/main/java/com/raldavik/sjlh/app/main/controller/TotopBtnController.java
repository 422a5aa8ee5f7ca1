/*
 * Keeps one process-wide list of observers and broadcasts a visibility value to them. Views
 * register and unregister themselves, and setTotopBtnVisibility posts each update onto that
 * observer's own view queue instead of calling it directly.
 */
package com.raldavik.sjlh.app.main.controller;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class TotopBtnController {
    private List<TotopBtnObserver> mTotopBtnObserverList = new ArrayList<TotopBtnObserver>();
    /**
     * The holder creates the single instance only on the first getInstance call, and class loading
     * makes that initialization thread-safe.
     */
    private static class TotopBtnControllerHolder{
        private static TotopBtnController instance = new TotopBtnController();
    }
    public static TotopBtnController getInstance(){
        return TotopBtnControllerHolder.instance;
    }

    public void registerTotopBtnObserver(TotopBtnObserver observer){
        if(mTotopBtnObserverList == null || observer == null) return;
        // Duplicate registrations are ignored, so each observer receives an update once.
        if(!mTotopBtnObserverList.contains(observer)){
            mTotopBtnObserverList.add(observer);
        }
    }

    public void unregisterTotopBtnObserver(TotopBtnObserver observer){
        if(mTotopBtnObserverList == null || observer == null) return;
        if(mTotopBtnObserverList.contains(observer)){
            mTotopBtnObserverList.remove(observer);
        }
    }

    public void setTotopBtnVisibility(final int visibility){
        if(mTotopBtnObserverList == null) return;
        for(final TotopBtnObserver observer:mTotopBtnObserverList){
            // Observers are expected to be ImageViews; update on their UI thread
            ((ImageView)observer).post(new Runnable() {
                @Override
                public void run() {
                    observer.updateVisibility(visibility);
                }
            });
        }
    }

    public interface TotopBtnObserver{
        void updateVisibility(int visibility);
    }
}
