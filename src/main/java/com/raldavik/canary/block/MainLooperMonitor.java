/*
 * Detects main-thread stalls when installed as a Looper's message Printer: the Looper calls
 * println before and after each dispatched message, so alternating calls mark one message's start
 * and end. The start call records wall and thread clocks and starts the StackSampler. The end call
 * stops it. When the message ran past the threshold, a background task builds a BlockInfo, writes
 * it as JSON into a fresh timestamped directory and uploads it. A successful upload deletes that
 * directory.
 */
package com.raldavik.canary.block;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.alibaba.fastjson.JSON;
import com.github.moduth.blockcanary.StackSampler;
import com.raldavik.async.AsyncExecutor;
import com.raldavik.canary.block.bean.BlockInfo;
import com.raldavik.canary.heap.bean.UploadFileInfo;
import com.raldavik.canary.util.Logger;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainLooperMonitor implements Printer {

    private static final int DEFAULT_BLOCK_THRESHOLD_MILLIS = 500;
    private static long mBlockThresholdMillis = DEFAULT_BLOCK_THRESHOLD_MILLIS;

    private long mStartTimestamp = 0;
    private long mStartThreadTimestamp = 0;
    /**
     * Tells whether the next println ends a message, so it relies on calls arriving strictly in
     * start/end pairs.
     */
    private boolean mPrintingStarted = false;
    
    private StackSampler mStackSampler;
    private Context mContext;

    /**
     * Sampling delay at 80% of the threshold, truncated: 500 ms gives 400.
     */
    public static long getSampleDelay() {
        return (long) (mBlockThresholdMillis * .8f);
    }

    public MainLooperMonitor(Context context) {
        mContext = context;
        this.mStackSampler = new StackSampler(
                Looper.getMainLooper().getThread(),
                mBlockThresholdMillis);
    }

    @Override
    public void println(String x) {
        if (!mPrintingStarted) {
            mStartTimestamp = System.currentTimeMillis();
            // Thread CPU time must be read here on the main thread, since currentThreadTimeMillis
            // measures the calling thread.
            mStartThreadTimestamp = SystemClock.currentThreadTimeMillis();
            mPrintingStarted = true;
            startDump();
        } else {
            // Example: start 10000 and end 10620 give 620 ms, above 500, so the block is reported
            // before the sampler stops.
            final long endTime = System.currentTimeMillis();
            mPrintingStarted = false;
            if (isBlock(endTime)) {
                Logger.d("block:" + (endTime - mStartTimestamp));
                notifyBlockEvent(endTime);
            }
            stopDump();
        }
    }


    private boolean isBlock(long endTime) {
        // Strictly greater, so a message lasting exactly the threshold is not a block.
        return endTime - mStartTimestamp > mBlockThresholdMillis;
    }

    private void notifyBlockEvent(final long endTime) {
        // Copied to locals because the next message overwrites the fields before the task runs;
        // the end thread time is read now, on the main thread.
        final long startTime = mStartTimestamp;
        final long startThreadTime = mStartThreadTimestamp;
        final long endThreadTime = SystemClock.currentThreadTimeMillis();
        AsyncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Keeps only the stacks sampled inside this message's start-to-end window; with
                // none, nothing is written or uploaded.
                final ArrayList<String> threadStackEntries = mStackSampler.getThreadStackEntries(startTime, endTime);
                if (!threadStackEntries.isEmpty()) {
                    BlockInfo blockInfo = BlockInfo.newInstance()
                            .setMainThreadTimeCost(startTime, endTime, startThreadTime, endThreadTime);
                    blockInfo.setThreadStackEntries(threadStackEntries);

                    String logPath = getBlockLogDir(mContext) + File.separator + "block.txt";
                    String content = JSON.toJSONString(blockInfo);
                    logPath = FileUtils.saveData(logPath, content.getBytes());
                    uploadBlockLog(logPath);
                }
            }
        });
    }

    public void uploadBlockLog(String path) {
        RequestBuilder.obtain().setUrl(getUploadFileUrl())
                .post()
                .addParam("file", new File(path))
                .into(this, "uploadImage", path)
                .buildJsonRequest(UploadFileInfo.class)
                .send();
    }

    @NetworkCallback(name = "uploadImage", type = ResponseType.SUCCESS)
    private void uploadImageSuccess(UploadFileInfo response, String path) {
        Logger.d(JSON.toJSONString(response));
        if (response != null) {
            AppTraceTool.traceMainLooperBlockLog(response.getDesc());
            // Removes the whole timestamped block directory, not just block.txt, and logs only
            // when deleteFile reports more than zero.
            if (FileUtils.deleteFile(new File(path).getParentFile()) > 0) {
                Logger.d("---删除文件：" + path);
            }
        }
    }

    @NetworkCallback(name = "uploadImage", type = ResponseType.FAILED)
    private void uploadImageFailed(CommonError error, String path) {
    }

    private String getBlockLogDir(Context context) {
        // Each block gets its own directory under block/, named from the current time, so the
        // deletion after upload touches only this block's files.
        String fileName = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ssss").format(new Date(System.currentTimeMillis()));
        String blockDir = FileUtils.getExternalFilesDir(context, "block" + File.separator + fileName);
        File file = new File(blockDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return blockDir;
    }

    private void startDump() {
        mStackSampler.start();
    }

    private void stopDump() {
        mStackSampler.stop();
    }

    private String getUploadFileUrl() {
        return "http://files.example/sp/upload/new";
    }
}
