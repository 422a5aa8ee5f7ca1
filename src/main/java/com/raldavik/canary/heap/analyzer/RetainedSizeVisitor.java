/*
 * Walks a heap dump with perflib's non-recursive visitor and, for each visited instance that is
 * not a class object and whose heap id equals 65, offers it to a bounded queue that keeps the 30
 * largest by total retained size. When doVisit finishes the traversal, it drains that queue into
 * HeapInstanceEntry records (name, retained size, GC-root path, heap id) appended to the list that
 * getMaxInstances returns. The records come out smallest retained size first, because the queue
 * polls its minimum. Each doVisit appends to the same list.
 */
package com.raldavik.canary.heap.analyzer;

import com.raldavik.canary.heap.bean.HeapInstanceEntry;
import com.raldavik.canary.util.Toolkit;
import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.Instance;
import com.squareup.haha.perflib.NonRecursiveVisitor;
import com.squareup.haha.perflib.RootObj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class RetainedSizeVisitor extends NonRecursiveVisitor {
    /**
     * Capacity 30 caps how many instances survive the whole traversal.
     */
    private FixedSizePriorityQueue mMaxRetainedQueue = new FixedSizePriorityQueue(30);
    private List<HeapInstanceEntry> maxInstance = new ArrayList<>();

    @Override
    public void visitRootObj(RootObj root) {
        super.visitRootObj(root);
    }

    public void printResult() {
        mMaxRetainedQueue.printQueue(maxInstance);
    }

    public List<HeapInstanceEntry> getMaxInstances() {
        return maxInstance;
    }

    @Override
    protected void defaultAction(Instance instance) {
        super.defaultAction(instance);
        // Runs after the parent action so the normal traversal of this instance's references still
        // happens.
        findTopNRetainedSizeInstanceInAppSpace(instance);
    }

    /**
     * 找到内存中最大的N个实例
     */
    private void findTopNRetainedSizeInstanceInAppSpace(Instance instance) {
        if (instance == null) {
            return;
        }
        if (instance instanceof ClassObj) {
            return;
        }
        // Only instances on the heap with this id are ranked; every other heap is ignored.
        if (instance.getHeap().getId() == 65) {
            mMaxRetainedQueue.add(instance);
        }
    }



    @Override
    public void doVisit(Iterable<? extends Instance> heap) {
        super.doVisit(heap);
        // Drains the queue once traversal is complete, so the result list holds only the final top
        // set.
        printResult();
    }

    /**
     * 一个指定大小的优先队列
     */
    private static class FixedSizePriorityQueue {
        private PriorityQueue<Instance> queue;
        private int maxSize;

        public FixedSizePriorityQueue(int maxSize) {
            if (maxSize <= 0) {
                throw new IllegalArgumentException();
            }

            this.maxSize = maxSize;
            // Ascending comparator makes this a min-heap: peek is always the smallest retained
            // size held, which is the one to evict.
            this.queue = new PriorityQueue<Instance>(maxSize, new Comparator<Instance>() {

                @Override
                public int compare(Instance lhs, Instance rhs) {
                    return Long.valueOf(lhs.getTotalRetainedSize()).compareTo(rhs.getTotalRetainedSize());
                }
            });
        }

        public void add(Instance instance) {
            if (queue.size() < maxSize) {
                queue.add(instance);
            } else {
                Instance peek = queue.peek();

                // Replaces only on a strictly larger size: with the smallest held at 100, an
                // instance of 150 evicts it, while one of 100 is dropped and earlier arrivals win
                // ties.
                if (peek != null && instance.getTotalRetainedSize() > peek.getTotalRetainedSize()) {
                    queue.poll();
                    queue.add(instance);
                }
            }
        }

        private void printQueue(List<HeapInstanceEntry> list) {
            // Polling empties the queue, so a second call adds nothing.
            while (queue.size() > 0) {
                Instance instance = queue.poll();
                String name = instance.toString();
                long retainedSize = instance.getTotalRetainedSize();
                String pathToGCRoots = Toolkit.getPathToGCRoots(instance);

                //name;retainedSize;pathToGCRoots
                HeapInstanceEntry heapInstanceEntry = new HeapInstanceEntry();
                heapInstanceEntry.setName(name);
                heapInstanceEntry.setPathToGCRoots(pathToGCRoots);
                heapInstanceEntry.setRetainedSize(retainedSize);
                heapInstanceEntry.setHeapId((char) instance.getHeap().getId());
                list.add(heapInstanceEntry);
            }
        }
    }
}
