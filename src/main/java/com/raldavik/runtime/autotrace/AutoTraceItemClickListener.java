/*
 * Sends each item click in an AdapterView, with the clicked item's view, to the IAutoTrace module
 * from ModuleManager; if no module is returned, the click is dropped.
 */
package com.raldavik.runtime.autotrace;

import android.view.View;
import android.widget.AdapterView;

import com.raldavik.runtime.IAutoTrace;
import com.raldavik.runtime.ModuleManager;

public class AutoTraceItemClickListener implements AdapterView.OnItemClickListener{
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IAutoTrace autoTrace = ModuleManager.getModule(IAutoTrace.class);
        if(null != autoTrace){
            autoTrace.onViewClick(view);
        }
    }
}
