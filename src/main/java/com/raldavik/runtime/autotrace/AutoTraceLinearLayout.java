/*
 * The LinearLayout form of the tracing container: it keeps a per-view map of named values that
 * bindTraceData fills and getTraceData exposes. Each constructor only passes its arguments up, so
 * it otherwise acts as a LinearLayout.
 */
package com.raldavik.runtime.autotrace;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class AutoTraceLinearLayout extends LinearLayout implements IAutoTraceView{
    /**
     * Sized for about four keys; load factor 1 holds off any resize until a fifth key is added.
     */
    private Map<String, Object> traceMap = new HashMap<>(4, 1f);
    public AutoTraceLinearLayout(Context context) {
        super(context);
    }

    public AutoTraceLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTraceLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutoTraceLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void bindTraceData(String name, Object value) {
        // Binding the same name overwrites the old value, and getTraceData hands out this same map
        // rather than a copy.
        traceMap.put(name, value);
    }

    @Override
    public Map<String, Object> getTraceData() {
        return traceMap;
    }
}
