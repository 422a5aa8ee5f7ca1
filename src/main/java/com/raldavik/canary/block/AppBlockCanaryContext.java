/*
 * Configures the block monitor to raise no notification of its own; each detected main-thread
 * block is sent as text to the app's trace tool.
 */
package com.raldavik.canary.block;

import android.content.Context;

import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;
import com.raldavik.runtime.AppTraceTool;

/**
 * Block monitor settings: no notification of its own; each block is traced as a statistics event.
 */
public class AppBlockCanaryContext extends BlockCanaryContext {

    @Override
    public boolean displayNotification() {
        return false;
    }

    @Override
    public void onBlock(Context context, BlockInfo blockInfo) {
        // The whole block info, as text, is recorded as the trace event.
        AppTraceTool.traceMainLooperBlock(blockInfo.toString());
    }
}
