/*
 * The RelativeLayout form of the tracing container: bindTraceData stores named values in a
 * per-view map and getTraceData returns that map. The constructors only forward to RelativeLayout.
 */
package com.raldavik.runtime.autotrace;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class AutoTraceRelativeLayout extends RelativeLayout implements IAutoTraceView{
    /**
     * Load factor 1 over capacity 4 means no resize until the fifth distinct key.
     */
    private Map<String, Object> traceMap = new HashMap<>(4, 1f);
    public AutoTraceRelativeLayout(Context context) {
        super(context);
    }

    public AutoTraceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTraceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutoTraceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void bindTraceData(String name, Object value) {
        // A repeated name keeps only the latest value.
        traceMap.put(name, value);
    }

    @Override
    public Map<String, Object> getTraceData() {
        // Callers get the same map object, so their edits show up in this view.
        return traceMap;
    }
}
