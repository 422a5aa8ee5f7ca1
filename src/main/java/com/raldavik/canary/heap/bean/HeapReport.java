/*
 * Collects one heap analysis result for reporting: screen size, elapsed time, PSS and Dalvik
 * private dirty strings, a memory-stats map and two lists. entry0 holds per-class groupings
 * (HeapClassEntry) and entry1 holds per-instance records (HeapInstanceEntry), such as those a
 * RetainedSizeVisitor produces. Both lists start empty rather than null, but their setters replace
 * them outright and accept null.
 */
package com.raldavik.canary.heap.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HeapReport {

    private String screen;
    private String spendTime;
    private String dalvikPrivateDirty;
    private String totalPss;
    /**
     * Remains null unless set.
     */
    private Map<String, String> memoryState;
    private String jvm;

    private List<HeapClassEntry> entry0 = new ArrayList<>();
    private List<HeapInstanceEntry> entry1 = new ArrayList<>();

    public HeapReport() {
    }

    public String getJvm() {
        return jvm;
    }

    public Map<String, String> getMemoryState() {
        return memoryState;
    }

    public void setMemoryState(Map<String, String> memoryState) {
        this.memoryState = memoryState;
    }

    public void setJvm(String jvm) {
        this.jvm = jvm;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    public List<HeapInstanceEntry> getEntry1() {
        return entry1;
    }

    public void setEntry1(List<HeapInstanceEntry> entry1) {
        this.entry1 = entry1;
    }

    /**
     * Formats as width*height, e.g. 1080 and 1920 give "1080*1920"; the String overload stores its
     * argument as given.
     */
    public void setScreen(int width, int height) {
        this.screen = String.format("%s*%s", width, height);
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getDalvikPrivateDirty() {
        return dalvikPrivateDirty;
    }

    public void setDalvikPrivateDirty(String dalvikPrivateDirty) {
        this.dalvikPrivateDirty = dalvikPrivateDirty;
    }

    public String getTotalPss() {
        return totalPss;
    }

    public void setTotalPss(String totalPss) {
        this.totalPss = totalPss;
    }

    public List<HeapClassEntry> getEntry0() {
        return entry0;
    }

    public void setEntry0(List<HeapClassEntry> entry0) {
        this.entry0 = entry0;
    }


}
