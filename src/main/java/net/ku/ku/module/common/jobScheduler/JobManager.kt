/*
 * Holds the shared executors: service keeps one core thread and grows up to maximumPoolSize, and
 * newTimer builds scheduled executors such as timer. Its SynchronousQueue stores no tasks, so each
 * submit reaches an idle thread or starts a new one. Once every thread is busy,
 * CustomCallerRunsPolicy logs the pool counts and drops the task.
 */
package net.ku.ku.module.common.jobScheduler

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory

object JobManager {
    private val logger = LoggerFactory.getLogger(javaClass)

    val service: ThreadPoolExecutor
    val timer: ScheduledThreadPoolExecutor
    /**
     * The processor count is clamped to 64..512, so an 8-core device still allows 64 threads.
     */
    private val maximumPoolSize = Runtime.getRuntime().availableProcessors().coerceIn(64, 512)

    init {
        // Threads above the single core thread exit after 60 idle seconds.
        service = ThreadPoolExecutor(
            1,
            maximumPoolSize,
            60,
            TimeUnit.SECONDS,
            SynchronousQueue(true),
            MxThreadFactory(),
            CustomCallerRunsPolicy()
        )
        timer = newTimer("MxTimer")
    }

    // Function form of service for Kotlin callers; the JVM name keeps it from clashing with the
    // property's getter.
    @JvmName("serviceExecutor")
    fun getService(): ThreadPoolExecutor = service

    /**
     * Cancelled tasks leave the queue at once rather than waiting out their delay.
     */
    fun newTimer(name: String) =
        ScheduledThreadPoolExecutor(
            0,
            MxThreadFactory().name(name)
        ).apply { removeOnCancelPolicy = true }

    class CustomCallerRunsPolicy : ThreadPoolExecutor.DiscardPolicy() {
        override fun rejectedExecution(
            r: Runnable,
            e: ThreadPoolExecutor
        ) {
            logger.debug(
                "activeCount:${e.activeCount}" +
                        " poolSize:${e.poolSize}" +
                        " queueCount:${e.queue.size}"
            )
            super.rejectedExecution(r, e)
        }
    }

    class CustomLinkedBlockingQueue<E : Any> : LinkedBlockingQueue<E>() {
        // Refuse to queue while the pool can still grow, so new threads get started first
        override fun offer(e: E): Boolean {
            if (service.poolSize < maximumPoolSize) {
                return false
            }
            return super.offer(e)
        }
    }
}
