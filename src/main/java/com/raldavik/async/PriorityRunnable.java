/*
 * Lets a task report a RunnablePriority, which AsyncExecutor uses for queue ordering.
 */
package com.raldavik.async;

public interface PriorityRunnable extends Runnable {
    RunnablePriority getPriority();
}
