/*
 * Analyzes HashMap and its subclasses, ranking instances by retained size as GeneralAnalyzer does
 * but describing each of the top entries by its path to GC roots instead of its toString.
 */
package com.raldavik.canary.heap.analyzer;

import com.raldavik.canary.heap.bean.HeapClassEntry;
import com.raldavik.canary.util.Logger;
import com.raldavik.canary.util.Toolkit;
import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.Instance;
import com.squareup.haha.perflib.Snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HashMapAnalyzer extends GeneralAnalyzer {

    /**
     * Uses the name-only constructor, then sets the capacity; HeapAnalyzeManager passes 40.
     */
    public HashMapAnalyzer(int count) {
        super(HeapAnalyzeManager.KEY_HASH_MAP);
        setDumpCapacity(count);
    }

    @Override
    public HeapClassEntry onAnalyze(Snapshot snapshot) {
        Logger.d(mClassName + " analyzer start......");
        HeapClassEntry heapClassEntry = new HeapClassEntry();
        heapClassEntry.setAnalyzeKey(filterKey());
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
                // Largest retained size first, so GC root paths are built only for the biggest
                // maps.
                return Long.valueOf(rhs.getTotalRetainedSize()).compareTo(lhs.getTotalRetainedSize());
            }
        });

        for (int i = 0; i < mCapacity && i < instances.size(); i++) {
            Instance element = instances.get(i);
            // With 100 maps and capacity 40, all 100 are counted and 40 receive a path.
            heapClassEntry.addInstance(element, Toolkit.getPathToGCRoots(element));
        }
        Logger.d(mClassName + " analyzer end!");
        return heapClassEntry;
    }
}
