/*
 * Describes one heap snapshot: the directory and name of its hprof file, plus memory readings of
 * the current process captured when the object is built. The constructor queries ActivityManager
 * for this process's memory info and stores total PSS and Dalvik private dirty as MB strings,
 * along with the memory-stats map on API 23 and above. getHprof builds the full file path from
 * directory and name, and the static getDumpDir creates and returns a time-stamped directory under
 * "dump" for new snapshots.
 */
package com.raldavik.canary.heap.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.raldavik.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class HprofBean implements Serializable {
    private static final String HPROF = ".hprof";
    private String mSnapshotDir;
    private boolean testFlag=false;
    private String mName;
    private String mTotalPss;
    private Map<String, String> memoryState;
    private String mDalvikPrivateDirty;

    private String jvm;

    public HprofBean(Context context, String snapshotDir, String name) {
        this.mSnapshotDir = snapshotDir;
        this.mName = name;
        // Readings reflect the moment of construction, not the time the dump is later written.
        readRuntimeMemory(context);
    }

    public String getSnapshotDir() {
        return mSnapshotDir;
    }

    private void readRuntimeMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Queries only this process's own pid, so infos[0] is this process's entry.
        int id = android.os.Process.myPid();

        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{id});
        // If no info comes back, the PSS, private dirty and stats fields stay null.
        if (infos != null && infos.length > 0) {
            Debug.MemoryInfo memoryInfo = infos[0];

            int totalPss = memoryInfo.getTotalPss();
            int dalvikPrivateDirty = memoryInfo.dalvikPrivateDirty;
            // Debug.MemoryInfo reports kB, so dividing by 1024 gives MB, e.g. 51200 becomes
            // "50.0MB".
            mTotalPss = (float) (totalPss * 1.0 / 1024) + "MB";
            mDalvikPrivateDirty = (float) (dalvikPrivateDirty * 1.0 / 1024) + "MB";

            // getMemoryStats exists only from API 23; on older devices memoryState stays null.
            if(Build.VERSION.SDK_INT>=23){
                memoryState=memoryInfo.getMemoryStats();
            }
        }
    }

    public boolean isTestFlag() {
        return testFlag;
    }

    public void setTestFlag(boolean testFlag) {
        this.testFlag = testFlag;
    }

    public Map<String, String> getMemoryState() {
        return memoryState;
    }

    public void setMemoryState(Map<String, String> memoryState) {
        this.memoryState = memoryState;
    }

    public String getTotalPss() {
        return mTotalPss;
    }

    public void setTotalPss(String totalPss) {
        mTotalPss = totalPss;
    }

    public String getDalvikPrivateDirty() {
        return mDalvikPrivateDirty;
    }

    public String getJvm() {
        return jvm;
    }

    public void setJvm(String jvm) {
        this.jvm = jvm;
    }

    public void setDalvikPrivateDirty(String dalvikPrivateDirty) {
        mDalvikPrivateDirty = dalvikPrivateDirty;
    }

    public String getHprof() {
        // Appends ".hprof" only when the name lacks it: directory "/d" with name "a" gives
        // "/d/a.hprof", and name "a.hprof" is kept unchanged.
        return mSnapshotDir + File.separator + mName + (mName.endsWith(HPROF) ? "" : HPROF);
    }

    public static String getDumpDir(Context context) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ssss");
        String dump = "dump";
        String time = df.format(new Date(System.currentTimeMillis()));
        // The timestamp becomes a subfolder of "dump", so separate calls normally get separate
        // directories.
        String externalFilesDir = FileUtils.getExternalFilesDir(context, dump + File.separator + time);

        File file = new File(externalFilesDir);
        // Creates the directory, with any missing parents, only when absent; the path is returned
        // either way.
        if (!file.exists()) {
            file.mkdirs();
        }
        return externalFilesDir;
    }
}
