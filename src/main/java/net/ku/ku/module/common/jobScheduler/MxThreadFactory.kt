/*
 * Creates threads named mName-N, each in its own new ThreadGroup of that name, with N counting
 * from 0 for each factory instance. The chained setters affect only threads created afterwards.
 * Without a handler, uncaught errors are logged with the group name, thread name and message.
 */
package net.ku.ku.module.common.jobScheduler

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MxThreadFactory : ThreadFactory {
    private val mNumber: AtomicLong = AtomicLong(0)
    private var mName: String = "MxThread"
    private var mPriority = Thread.MAX_PRIORITY
    private var mHandler: Thread.UncaughtExceptionHandler? = null
    val logger: Logger = LoggerFactory.getLogger(this::class.java)

    fun name(name: String): MxThreadFactory {
        this.mName = name
        return this
    }

    fun priority(priority: Int): MxThreadFactory {
        this.mPriority = priority
        return this
    }

    fun uncaughtExceptionHandler(uncaughtExceptionHandler: Thread.UncaughtExceptionHandler): MxThreadFactory {
        this.mHandler = uncaughtExceptionHandler
        return this
    }

    override fun newThread(r: Runnable): Thread {
        val t = Thread(ThreadGroup(this.mName), r)
        t.name = mName + "-" + mNumber.andIncrement
        // Thread.setPriority lowers the value to the group's maximum if it is higher.
        t.priority = mPriority
        t.uncaughtExceptionHandler = mHandler ?: object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(
                thread: Thread,
                e: Throwable
            ) {
                logger.error("Thread groupName:" + thread.threadGroup?.name + " name:" + thread.name+" message:"+e.message)
            }
        }
        return t
    }
}
