/*
 * Activity lifecycle listener that ModuleManager registers on the Application. On resume it
 * forwards to the IAutoTrace module, records when IPageTracker pages appear, and reports each page
 * open with the previous top page as the source. On stop it reports how long the page was shown.
 * It turns the first resume after a background stop into ModuleManager.enterForeground, and a stop
 * that leaves the app in the background into enterBackground.
 */
package com.raldavik.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.utils.SLog;
import com.raldavik.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

public class RuntimeActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Resume timestamps keyed by the page's referrer id; two live pages with the same id share one
     * entry.
     */
    private Map<String, Long> mPageResumeTime = new HashMap<>();
    /**
     * Starts true, so the first resume after launch does not call enterForeground; only a resume
     * that follows enterBackground does.
     */
    private boolean isActive = true;

    /**
     * Maps each Activity's hashCode to the referrer id it had at resume, so stop can remove an
     * entry stored under an id that has since changed.
     */
    private Map<Integer, String> mPageReferrerMap = new HashMap<>();

    public RuntimeActivityCallbacks(){
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        IAutoTrace module = ModuleManager.getModule(IAutoTrace.class);
        if(module != null){
            module.onActivityResume(activity);
        }
        try {
            if (activity instanceof IPageTracker) {
                String url = ((IPageTracker) activity).getReferrerId();
                mPageResumeTime.put(url, System.currentTimeMillis());
                mPageReferrerMap.put(activity.hashCode(), url);
                // The previous top URL is read before setTopPageUrl replaces it, so it is passed
                // as the page the user came from.
                AppTraceTool.traceOpenPage(url, ModuleManager.getTopPageUrl());
                ModuleManager.setTopPageUrl(url);
                SLog.d("AutoTraceModule", "traceOpenPage---url:", url);
            } else {
                // A resumed Activity that is not a tracker resets the top page, so the background
                // report does not name a stale page.
                ModuleManager.setTopPageUrl("unknown");
            }
            if (!isActive) {
                isActive = true;
                ModuleManager.enterForeground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            if (activity instanceof IPageTracker) {
                String url = ((IPageTracker) activity).getReferrerId();
                Long resumedTime = mPageResumeTime.get(url);
                // "-1" marks a stop with no recorded resume time for this id.
                String duration = "-1";
                if (resumedTime != null) {
                    // For example, a resume 3,000 ms earlier gives "3.0".
                    duration = String.format("%.1f", (System.currentTimeMillis() - resumedTime) / 1000.0f);
                } else {
                    // With no time under the current id, the id has changed since resume, so the
                    // entry stored under the old id is dropped rather than left behind.
                    String refer = mPageReferrerMap.get(activity.hashCode());
                    if (refer != null && !TextUtils.equals(url, refer)) {
                        mPageResumeTime.remove(refer);
                    }
                }
                mPageResumeTime.remove(url);
                mPageReferrerMap.remove(activity.hashCode());
                AppTraceTool.traceLeavePage(url, duration);
            }
            // Runs after every stop, tracked page or not, so any Activity's stop can trigger
            // enterBackground.
            if (Utilities.isInBackground(activity)) {
                isActive = false;
                ModuleManager.enterBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // getModule returns null when no IAutoTrace module is registered, hence the check.
        IAutoTrace module = ModuleManager.getModule(IAutoTrace.class);
        if(module != null) {
            module.onActivityDestroy(activity);
        }
    }
}
