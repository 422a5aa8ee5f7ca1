/*
 * Holds one ranked heap instance for reporting: its name, GC-root path, heap id and retained size,
 * which is kept as a KB string.
 */
package com.raldavik.canary.heap.bean;

public class HeapInstanceEntry {
    private String name;
    private String retainedSize;
    private String pathToGCRoots;
    private char heapId;

    public HeapInstanceEntry() {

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

    /**
     * Takes bytes but stores text: 1536 becomes "1.5KB" through float division by 1024.
     */
    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize * 1.0f / 1024 + "KB";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathToGCRoots() {
        return pathToGCRoots;
    }

    public void setPathToGCRoots(String pathToGCRoots) {
        this.pathToGCRoots = pathToGCRoots;
    }
}
