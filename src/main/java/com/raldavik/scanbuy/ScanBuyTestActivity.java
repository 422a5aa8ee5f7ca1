/*
 * Launch-only activity that opens the scan screen with the scan-buy supplier and closes itself at
 * once, reporting the scan-buy URL as its referrer id.
 */
package com.raldavik.scanbuy;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.raldavik.runtime.IScan;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.common.base.UrlProvider;

public class ScanBuyTestActivity extends Activity implements IPageTracker{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The supplier is passed as a fully qualified class name string, which the compiler does
        // not check.
        ModuleManager.getModule(IScan.class).openScan(ScanBuyTestActivity.this, "com.raldavik.scanbuy.view.ScanBuySupplier",null);
        // finish() runs right after openScan, so this activity shows no UI of its own.
        finish();
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getScanBuy();
    }
}
