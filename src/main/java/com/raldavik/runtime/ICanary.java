/*
 * Single-method contract for a module that can dump the heap.
 */
package com.raldavik.runtime;

public interface ICanary {
    void dumpHeap();
}
