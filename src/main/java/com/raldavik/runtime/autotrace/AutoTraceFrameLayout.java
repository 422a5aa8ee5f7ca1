/*
 * A FrameLayout that also carries a small map of named tracing values, filled by bindTraceData and
 * read by getTraceData from IAutoTraceView. Each constructor only passes its arguments to
 * FrameLayout, so XML inflation and styling work as for a plain FrameLayout. The map is created
 * with the view and lasts as long as the view does.
 */
package com.raldavik.runtime.autotrace;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class AutoTraceFrameLayout extends FrameLayout implements IAutoTraceView{
    /**
     * Capacity 4 with load factor 1 lets the table hold four keys before the fifth one makes it
     * resize.
     */
    private Map<String, Object> traceMap = new HashMap<>(4, 1f);
    public AutoTraceFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AutoTraceFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTraceFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutoTraceFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void bindTraceData(String name, Object value) {
       // Binding the same name again replaces the earlier value.
       traceMap.put(name, value);
    }

    @Override
    public Map<String, Object> getTraceData() {
        // Returns the live map, so a caller who changes it changes this view's data.
        return traceMap;
    }
}
