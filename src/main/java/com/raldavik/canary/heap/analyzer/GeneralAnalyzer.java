/*
 * Default analyzer: gathers the instances of a class and its subclasses from a parsed heap
 * snapshot, counts them all and keeps those with the largest retained size. Retained sizes come
 * from the snapshot's dominator computation, so HeapAnalyzeManager calls computeDominators before
 * any onAnalyze.
 */
package com.raldavik.canary.heap.analyzer;

import com.raldavik.canary.heap.bean.HeapClassEntry;
import com.raldavik.canary.util.Logger;
import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.Instance;
import com.squareup.haha.perflib.Snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通用内存占用分析.有新的需求可以新增分析器
 */
public class GeneralAnalyzer implements ISnapshotAnalyzer {

    /**
     * Capacity used when only a class name is given.
     */
    private static int DEFAULT_COUNT = 10;

    protected int mCapacity = DEFAULT_COUNT;
    protected String mClassName;

    public GeneralAnalyzer(int dumpCapacity, String className) {
        this.mCapacity = dumpCapacity;
        this.mClassName = className;
    }

    public GeneralAnalyzer(String className) {
        this.mClassName = className;
    }

    @Override
    public String filterKey() {
        return mClassName;
    }

    public void setDumpCapacity(int dumpCapacity) {
        this.mCapacity = dumpCapacity;
    }

    @Override
    public HeapClassEntry onAnalyze(Snapshot snapshot) {
        Logger.d(mClassName + " analyzer start......");
        HeapClassEntry heapClassEntry = new HeapClassEntry();
        heapClassEntry.setAnalyzeKey(filterKey());
        // Includes subclasses, so an Activity key also gathers the instances of each concrete
        // activity class.
        List<ClassObj> list = snapshot.findAllDescendantClasses(filterKey());
        List<Instance> instances = new ArrayList<>();

        for (ClassObj classObj : list) {
            ClassObj each = snapshot.findClass(classObj.getClassName());
            for (Instance instance : each.getInstancesList()) {
                instances.add(instance);
                heapClassEntry.plusCount();
            }
        }

        Collections.sort(instances, new Comparator<Instance>() {
            @Override
            public int compare(Instance lhs, Instance rhs) {
                // Orders by total retained size, largest first.
                return Long.valueOf(rhs.getTotalRetainedSize()).compareTo(lhs.getTotalRetainedSize());
            }
        });

        // Every instance adds to the count, but only the first mCapacity after sorting are added,
        // each described by its toString.
        for (int i = 0; i < mCapacity && i < instances.size(); i++) {
            Instance element = instances.get(i);
            heapClassEntry.addInstance(element, element.toString());
        }
        Logger.d(mClassName + " analyzer end!");
        return heapClassEntry;
    }
}
