/*
 * Runs submitted Runnables on a fixed set of background threads that all pull from one shared
 * priority queue. submit lazily creates the single executor, which sizes its thread set from a CPU
 * count measured once when the class loads and starts every thread at construction. Each task is
 * wrapped with a priority and a rising sequence number. The priority comes from the task if it
 * implements PriorityRunnable, so higher priorities run first and equal ones run in submission
 * order.
 */
package com.raldavik.async;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * 此异步任务执行类的作用是作为app一切即时任务的总入口<br>
 * 并且任务在添加的时候具有优先级，优先级高的任务会被优先执行
 * <p>
 * {@link AsyncExecutor#instance()}
 */
public class AsyncExecutor {
    private static final String TAG = AsyncExecutor.class.getSimpleName();
    private static final int DEFAULT_CACHE_SECOND = 5;

    private static final String PATH_CPU = "/sys/devices/system/cpu/";
    private static final String CPU_FILTER = "cpu[0-9]+";
    /**
     * Cached core count; the static block fills it before any instance exists, and getCoresNumbers
     * returns it unchanged once it is positive.
     */
    private static int CPU_CORES = 0;

    static {
        // Runs when this class loads, which is before the Instance holder builds the executor, so
        // the dispatcher count sees the measured value.
        CPU_CORES = getCoresNumbers();
    }

    /**
     * 获取CPU个数
     */
    private static int getCoresNumbers() {
        if (CPU_CORES > 0) {
            return CPU_CORES;
        }
        try {
            // Keeps only entries named cpu followed by digits, such as cpu0 or cpu12, so other
            // entries in that directory are not counted.
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File file) {
                    if (Pattern.matches(CPU_FILTER, file.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File cpuDir = new File(PATH_CPU);
            File[] cores = cpuDir.listFiles(new CpuFilter());
            if (null != cores) {
                CPU_CORES = cores.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back when the directory gave no match or could not be listed, and finally to 1, so
        // the result is at least 1.
        if (CPU_CORES < 1) {
            CPU_CORES = Runtime.getRuntime().availableProcessors();
        }
        if (CPU_CORES < 1) {
            CPU_CORES = 1;
        }
        Log.i(TAG, "CPU cores: " + CPU_CORES);
        return CPU_CORES;
    }

    /**
     * 获取单例对象
     */
    private static AsyncExecutor instance() {
        // The JVM initializes the holder class once, on first access, so the executor and its
        // threads are created lazily and only once.
        return Instance.instance;
    }

    /**
     * 即时任务放置方法
     */
    public static void submit(Runnable runnable) {
        // The first call here creates the executor and starts its threads; the task then waits in
        // the shared queue until a dispatcher takes it.
        instance().add(runnable);
    }

    /**
     * 内部运行用的runnable队列
     */
    private PriorityBlockingQueue<WrappedRunnable> mRunningQueue
            = new PriorityBlockingQueue<WrappedRunnable>();

    /**
     * 执行队列的序列生成器，此序列值用于处理在相同优先级的情况下来区分任务的先后顺序
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();

    /**
     * 执行队列的分发器
     */
    private RunnableDispatcher[] mDispatchers = null;


    private AsyncExecutor() {
        mDispatchers = getDefaultRunnableDispatcher();
        start();
    }

    /**
     * 为当前设备初始化一个默认可用的dispacher，根据当前环境不同，会分配到不同的数量的分发器个数
     */
    private RunnableDispatcher[] getDefaultRunnableDispatcher() {
        // One thread more than the core count: with 4 cores there are 5 threads, named
        // async-dispatcher-0 to async-dispatcher-4.
        int dispatcherNum = CPU_CORES + 1;
        RunnableDispatcher[] dispatchers = new RunnableDispatcher[dispatcherNum];
        for (int i = 0; i < dispatcherNum; i++) {
            dispatchers[i] = new RunnableDispatcher(null, "async-dispatcher-" + i);
        }
        return dispatchers;
    }

    /**
     * 启动所以的分发器
     */
    private void start() {
        if (mDispatchers == null) {
            return;
        }
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] == null) {
                continue;
            }
            mDispatchers[i].start();
        }
    }

    /**
     * 停止所有的分发器
     */
    private void stop() {
        if (mDispatchers == null) {
            return;
        }
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] == null) {
                continue;
            }
            // Each thread leaves its loop after its current task, once the interrupt makes its
            // next take throw.
            mDispatchers[i].quit();
        }
    }


    /**
     * 添加一个即时任务到队列中
     *
     * @param runnable 需要添加的任务
     */
    private void add(Runnable runnable) {
        WrappedRunnable wrappedRunnable = new WrappedRunnable(runnable);
        // incrementAndGet gives the first task 1, the next 2, and so on; compareTo uses this to
        // keep equal-priority tasks first-in first-out.
        wrappedRunnable.setSequence(mSequenceGenerator.incrementAndGet());
        mRunningQueue.add(wrappedRunnable);
    }

    /**
     * 分发器，是一个线程，线程内的run方法会调用mRunningQueue队列中的所以runnable的run方法，
     * 程序中可以通过拥有多个此线程来提高并发能力，同时不需要对队列中的任务进行排队操作
     */
    private class RunnableDispatcher extends Thread {
        boolean mQuit = false;

        public RunnableDispatcher(ThreadGroup group, String threadName) {
            super(group, threadName);
        }

        public void run() {
            // Lowers this thread to Android's background scheduling priority, so queued work
            // competes less with foreground threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    // Blocks until a task is available; take removes it, so each task runs on
                    // exactly one of the dispatchers sharing this queue.
                    Runnable runnable = mRunningQueue.take();
                    if (runnable == null) {
                        continue;
                    }
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt without quit is ignored and the thread keeps taking tasks.
                    if (mQuit) {
                        break;
                    }
                }
            }
        }

        /**
         * 安全的退出线程
         */
        public void quit() {
            // The flag is set before interrupting so that, when take throws, the loop already sees
            // it and breaks.
            mQuit = true;
            interrupt();
        }
    }

    /**
     * 封装的Runnable对象，此对象实现了Runnable对象的排序接口
     */
   private class WrappedRunnable implements Comparable<WrappedRunnable>,
            PriorityRunnable {

        private Runnable mRunnable;
        private int mSequence;

        public WrappedRunnable(Runnable runnable) {
            mRunnable = runnable;
        }

        public Runnable getRealRunnable() {
            return mRunnable;
        }

        @Override
        public void run() {
            mRunnable.run();
        }

        @Override
        public int compareTo(@NonNull WrappedRunnable another) {
            // A negative result puts this task earlier in the queue. HIGH (ordinal 2) against
            // NORMAL (1) gives 1 - 2 = -1, so HIGH comes out first; with equal priority, sequences
            // 3 and 7 give -4, so the earlier task comes first.
            int thisPrior = getPriority().ordinal();
            int anoPrior = another.getPriority().ordinal();
            if (thisPrior == anoPrior) {
                return mSequence - another.mSequence;
            } else {
                return anoPrior - thisPrior;
            }
        }

        public void setSequence(int sequence) {
            mSequence = sequence;
        }

        @Override
        public RunnablePriority getPriority() {
            // Plain Runnables count as NORMAL; a PriorityRunnable is asked again each time the
            // queue compares it.
            if (mRunnable instanceof PriorityRunnable) {
                return ((PriorityRunnable)mRunnable).getPriority();
            } else {
                return RunnablePriority.NORMAL;
            }
        }
    }

    private static class Instance {
        private static AsyncExecutor instance = new AsyncExecutor();
    }


    /**
     * 此方法在任何任务执行完成之后都会执行
     */
    private static void printException(Runnable r, Throwable t) {
        // The name here resolves to the inner WrappedRunnable, which shadows the same-named
        // top-level class in this package. For a wrapped Future that finished without throwing,
        // get is called to pull out any failure it stored.
        if (r instanceof WrappedRunnable) {
            Runnable realRunnable = ((WrappedRunnable)r).getRealRunnable();
        if (t == null && realRunnable instanceof Future<?>) {
            try {
                    Future<?> future = (Future<?>) realRunnable;
                if (future.isDone())
                    future.get();
            } catch (CancellationException ce) {
                // Cancellation is reported as itself, an execution failure as its cause, and an
                // interrupt only restores the thread's interrupt flag.
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt(); // ignore/reset
            } catch (RuntimeException rte) {
                t = rte.getCause();
            }
        }
    }
        if (t != null) {
            t.printStackTrace();
        }
    }

    /**
     * 此线程池带有回调函数的ThreadPoolExecutor
     */
    private static class CThreadPoolExecutor extends ThreadPoolExecutor {

        public CThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // Runs after every task of this pool and passes any thrown Throwable to
            // printException.
            printException(r, t);
        }
    }
}
