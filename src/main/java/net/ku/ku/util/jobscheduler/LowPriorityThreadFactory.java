/*
 * Creates threads for a pool. Each thread is placed in the factory's own ThreadGroup, named after
 * it with a running number, and given a fixed priority and an uncaught-exception handler. Without
 * a supplied handler, uncaught errors are logged with the group, the thread name and the message.
 */
package net.ku.ku.util.jobscheduler;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.ku.ku.value.Constant;

public class LowPriorityThreadFactory implements ThreadFactory {

    // Fields
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    String                          threadGroupName   = "LowPriorityThread";
    ThreadGroup                     threadGroup       = null;
    /**
     * Applies to every thread unless the three-argument constructor sets another value.
     */
    int                             threadPriority    = 10;
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;

    // Constructors
    public LowPriorityThreadFactory() {
        threadGroup = new ThreadGroup(threadGroupName);
    }

    public LowPriorityThreadFactory(String threadGroupName) {
        this.threadGroupName = threadGroupName;
        threadGroup = new ThreadGroup(threadGroupName);
    }

    public LowPriorityThreadFactory(String threadGroupName, int priority, Thread.UncaughtExceptionHandler handler) {
        this.threadGroupName = threadGroupName;
        this.threadPriority = priority;
        this.uncaughtExceptionHandler = handler;
        this.threadGroup = new ThreadGroup(threadGroupName);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(threadGroup, r);
        // The counter starts at 1 and is atomic, so the default factory's first threads are
        // LowPriorityThread1, then LowPriorityThread2, even when created concurrently.
        thread.setName(threadGroupName + threadNumber.getAndIncrement());
        thread.setPriority(threadPriority);
        // A null handler, including one passed to the three-argument constructor, falls back to
        // this logging handler.
        thread.setUncaughtExceptionHandler(uncaughtExceptionHandler == null ? new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Constant.LOGGER.error("Thread group:{} name:{} error:{}", t.getThreadGroup().getName(), t.getName(), e.getMessage());
            }
        }
        : uncaughtExceptionHandler);
        return thread;
    }
}
