/*
 * Collects incoming push messages in a queue and hands them to the callback in batches. The first
 * message that arrives while no flush is pending starts one delayed flush through PromiseD.of.
 * Later messages only enqueue until that flush drains the queue. The callback runs only while the
 * weak reference's target is still reachable.
 */
package net.ku.sm.data

import java.lang.ref.WeakReference
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.delay

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.service.push.EventAction

class RepoRsPushBufferOnEventFunc1Closure<K : EventAction>(
    private val buffer: Queue<K?>,
    private val isBuffering: AtomicBoolean,
    private val lastExecTime: AtomicLong,
    private val pushBuffer: Repo.RsPushBuffer<K>,
    private val reference: WeakReference<Any>,
    private val function: ((List<K?>) -> Unit)?
) : (K?) -> Unit {
    override fun invoke(message: K?) {
        if (message == null) return
        buffer.add(message)
        // compareAndSet lets only one caller schedule a flush. Every other caller returns after
        // enqueuing, because its message will be picked up by the pending flush.
        if (!isBuffering.compareAndSet(false, true)) return
        PromiseD.of {
            isBuffering.set(true)
            if (lastExecTime.get() - System.currentTimeMillis() < pushBuffer.bufferTime ||0L==lastExecTime.get()) {
                delay(pushBuffer.bufferTime) // 等待時間到
            }
            val list: List<K?> = buffer.toList()
            // Removing exactly the snapshot's count keeps messages that arrive during the drain
            // for a later batch.
            repeat(list.size) { buffer.poll() }
            // Clearing the flag after draining lets the next message start a new flush.
            isBuffering.set(false)
            reference.get()?.also {
                try {
                    if (list.isNotEmpty()) function?.invoke(list)
                } catch (ex: Throwable) {
                    Repo.RsPushBufferMerge.logger.error(ex.message.toString(), ex)
                }
            }
        }
    }
}
