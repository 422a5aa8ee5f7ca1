/*
 * Groups heap instances under one analysis key, with a counter and a list of per-instance records.
 * addInstance turns a perflib Instance plus free-form info into a HeapClassInstanceEntry and
 * appends it. objectCount changes only through the constructor, plusCount or setObjectCount, so it
 * is tracked apart from the list and need not match its size. The nested record's constructor is
 * private, so code outside this file gets records only through addInstance.
 */
package com.raldavik.canary.heap.bean;

import com.squareup.haha.perflib.Instance;

import java.util.ArrayList;
import java.util.List;

public class HeapClassEntry {
    private String analyzeKey;
    private int objectCount = 0;
    private List<HeapClassInstanceEntry> entry = new ArrayList<>();
    public HeapClassEntry() {
    }

    public HeapClassEntry(String analyzeKey, int objectCount) {
        this.analyzeKey = analyzeKey;
        this.objectCount = objectCount;

    }

    /**
     * 添加实例
     */
    public HeapClassInstanceEntry addInstance(Instance instance,String info){
        // Each call appends a new record; the same instance added twice yields two entries.
        HeapClassInstanceEntry heapClassInstanceEntry=new HeapClassInstanceEntry();
        heapClassInstanceEntry.setInstanceName(instance.toString());
        heapClassInstanceEntry.setInfo(info);
        // Heap id is narrowed to a char for storage.
        heapClassInstanceEntry.setHeapId((char) instance.getHeap().getId());
        // Bytes become a KB string by float division, e.g. 2048 becomes "2.0KB" and 1536 becomes
        // "1.5KB".
        heapClassInstanceEntry.setRetainedSize(instance.getTotalRetainedSize() * 1.0f / 1024 + "KB");
        entry.add(heapClassInstanceEntry);
        return heapClassInstanceEntry;
    }

    /**
     * Does not touch the entry list; callers count objects independently of the records they add.
     */
    public void plusCount() {
        ++objectCount;
    }

    public String getAnalyzeKey() {
        return analyzeKey;
    }

    public void setAnalyzeKey(String analyzeKey) {
        this.analyzeKey = analyzeKey;
    }

    public int getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(int objectCount) {
        this.objectCount = objectCount;
    }

    public List<HeapClassInstanceEntry> getEntry() {
        return entry;
    }

    public void setEntry(List<HeapClassInstanceEntry> entry) {
        this.entry = entry;
    }

    public static class HeapClassInstanceEntry {
        private String instanceName;//实例名
        private String retainedSize;//占用内存的大小，单位KB
        private char heapId;//所在heap
        private String info;//属性信息

        /**
         * Private so records outside this file come only from addInstance.
         */
        private HeapClassInstanceEntry() {
        }

        public char getHeapId() {
            return heapId;
        }

        public void setHeapId(char heapId) {
            this.heapId = heapId;
        }

        public String getRetainedSize() {
            return retainedSize;
        }

        public void setRetainedSize(String retainedSize) {
            this.retainedSize = retainedSize;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public void setInstanceName(String instanceName) {
            this.instanceName = instanceName;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
