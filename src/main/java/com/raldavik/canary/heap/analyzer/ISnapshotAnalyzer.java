/*
 * Contract for heap analyzers: a class-name key plus a pass turning a snapshot into a
 * HeapClassEntry.
 */
package com.raldavik.canary.heap.analyzer;

import com.raldavik.canary.heap.bean.HeapClassEntry;
import com.squareup.haha.perflib.Snapshot;

public interface ISnapshotAnalyzer {

    String filterKey();

    HeapClassEntry onAnalyze(Snapshot snapshot);

}
