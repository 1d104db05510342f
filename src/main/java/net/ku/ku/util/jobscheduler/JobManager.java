/*
 * Provides one lazily created shared thread pool that grows to three threads per processor before
 * it queues jobs. Its queue refuses jobs while the pool is below that size, so the executor adds
 * threads first. A rejected job displaces the oldest queued one. shutdownNow stops the pool and
 * clears the singleton, so the next getDefault builds a fresh manager.
 */
package net.ku.ku.util.jobscheduler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobManager {
    private static final String TAG = "JobManager";

    public static JobManager getDefault() {
        return JobManagerSingletonHolder.getInstance();
    }

    /**
     * With 4 processors this is 12. The pool keeps 1 core thread and stops extra threads that sit
     * idle for 120 seconds.
     */
    final int maxThreadPoolSize = Runtime.getRuntime().availableProcessors() * 3;

    public final ThreadPoolExecutor service =
            new ThreadPoolExecutor(
                    1, maxThreadPoolSize,
                    120, TimeUnit.SECONDS,
                    new CustomLinkedBlockingQueue<Runnable>(),
                    new LowPriorityThreadFactory(),
                    new CustomCallerRunsPolicy()) {

                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    super.beforeExecute(t, r);
                }

                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    super.afterExecute(r, t);
                }
            };

    public void shutdownNow() {
        service.shutdownNow();
        JobManagerSingletonHolder.instance = null;
    }

    private static class JobManagerSingletonHolder {
        private static volatile JobManager instance;

        static JobManager getInstance() {
            // Double-checked locking: the volatile field makes a fully built instance visible to
            // other threads.
            if (instance == null) {
                synchronized (JobManagerSingletonHolder.class) {
                    if (instance == null) {
                        instance = new JobManager();
                    }
                }
            }
            return instance;
        }
    }

    class CustomLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {

        @Override
        public boolean offer(E e) {
            // Refusing the job makes the pool start a new thread until it is full
            if (service.getPoolSize() < maxThreadPoolSize) {
                return false;
            }
            // With 4 processors, once 12 threads exist, further jobs wait in this unbounded queue.
            return super.offer(e);
        }
    }

    /**
     * Drops the oldest queued job and resubmits the new one, unless the pool is shut down, in
     * which case the new job is discarded.
     */
    static class CustomCallerRunsPolicy extends ThreadPoolExecutor.DiscardOldestPolicy {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            super.rejectedExecution(r, e);
        }
    }
}
