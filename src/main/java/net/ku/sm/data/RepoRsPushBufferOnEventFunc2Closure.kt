/*
 * Batches push messages like the queue-based variant, but it stores them in a set, so equal
 * messages collapse into one. The callback receives the caller-supplied context as its receiver. A
 * shared flag lets only one delayed flush be pending at a time. The flush also records its run
 * time in lastExecTime.
 */
package net.ku.sm.data

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.delay

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.service.push.EventAction

class RepoRsPushBufferOnEventFunc2Closure<T, K : EventAction>(
    private val buffer: MutableSet<K?>,
    private val isBuffering: AtomicBoolean,
    private val lastExecTime: AtomicLong,
    private val pushBuffer: Repo.RsPushBuffer<K>,
    private val function: (T.(List<K?>) -> Unit)?
) : (T, K?) -> Unit {
    override fun invoke(context: T, message: K?) {
        if (message == null) return
        buffer.add(message)
        // Only the caller that flips the flag from false to true schedules the flush; all others
        // just add to the set.
        if (!isBuffering.compareAndSet(false, true)) return
        PromiseD.of {
            isBuffering.set(true)
            if (lastExecTime.get() - System.currentTimeMillis() < pushBuffer.bufferTime ||0L==lastExecTime.get()) {
                delay(pushBuffer.bufferTime) // 等待時間到
            }
            lastExecTime.set(System.currentTimeMillis()) // 設置最後執行時間
            val list = buffer.toList()
            // Only the snapshotted elements are removed, so messages added after toList remain for
            // the next flush.
            buffer.removeAll(list)
            isBuffering.set(false)
            // A null context skips the callback, and the drained messages are not delivered.
            context?.also {
                try {
                    if (list.isNotEmpty()) function?.invoke(it, list)
                } catch (ex: Throwable) {
                    Repo.RsPushBufferMerge.logger.error(ex.message.toString())
                }
            }
        }
    }
}
