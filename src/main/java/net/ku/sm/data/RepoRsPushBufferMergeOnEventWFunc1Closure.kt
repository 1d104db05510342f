/*
 * Queues actions and, once per window, merges them with owner.mergeOperator1 into a set passed to
 * the callback. The first action when no flush is pending launches a suspending job through
 * PromiseD; later ones only enqueue. The weak reference gates delivery, so nothing is merged or
 * delivered once its referent is gone, though the snapshot has already been polled off.
 */
package net.ku.sm.data

import java.lang.ref.WeakReference
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.delay

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.service.push.EventAction

internal class RepoRsPushBufferMergeOnEventWFunc1Closure<K : EventAction, W, P>(
    val buffer: Queue<K?>,
    val isBuffering: AtomicBoolean,
    val lastExecTime: AtomicLong,
    val owner: Repo.RsPushBufferMerge<K, W, P>,
    val wk: WeakReference<Any>,
    val cache: MutableMap<String, W>,
    val function: ((Set<W?>) -> Unit)?
): (K?) -> Unit {
    override fun invoke(action: K?) {
        buffer.add(action)

        if (!isBuffering.compareAndSet(false, true)) {
            return
        }

        PromiseD.of {
            isBuffering.set(true)
            // Wait for the buffer time so that events arriving meanwhile are merged together
            if (lastExecTime.get() - System.currentTimeMillis() < owner.bufferTime || 0L == lastExecTime.get()) {
                delay(owner.bufferTime)
            }
            lastExecTime.set(System.currentTimeMillis())
            val list = buffer.toList()
            // Polls exactly as many heads as were copied; in a first-in-first-out queue with, say,
            // 3 copied and 1 added meanwhile, the 3 copied leave and the new one stays.
            repeat(list.size) { buffer.poll() }
            isBuffering.set(false)
            wk.get()?.also {
                try {
                    val merged = owner.mergeOperator1?.invoke(list, cache)
                    if (!merged.isNullOrEmpty()) {
                        function?.invoke(merged)
                    }
                } catch (e: Throwable) {
                    Repo.RsPushBufferMerge.logger.error(e.message.toString(), e)
                }
            }
        }
    }

}
