/*
 * Buffers actions in a set and, once per window, merges a snapshot through owner.mergeOperator2
 * into a list passed to the callback with t as receiver. The first action when no flush is pending
 * launches a suspending job via PromiseD. Actions arriving during its delay join the same batch,
 * and equal actions collapse into one.
 */
package net.ku.sm.data

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.delay

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.service.push.EventAction

internal class RepoRsPushBufferMergeOnEventPFunc2Closure<T, K : EventAction, W, P>(
    val buffer: MutableSet<K?>,
    val isBuffering: AtomicBoolean,
    val lastExecTime: AtomicLong,
    val owner: Repo.RsPushBufferMerge<K, W, P>,
    val cache: MutableMap<String, W>,
    val function: (T.(List<P>) -> Unit)?
): (T, K?) -> Unit {
    override fun invoke(t: T, action: K?) {
        buffer.add(action)

        // A failed swap means a flush is already pending and will take this action too.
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
            // Only the snapshot is removed, so actions added after toList stay for a later
            // flush.
            buffer.removeAll(list)
            // Reset before merging, so an action arriving while the merge runs starts its own
            // flush.
            isBuffering.set(false)
            t?.also { tag ->
                try {
                    val merged = owner.mergeOperator2?.invoke(list, cache)
                    if (!merged.isNullOrEmpty()) {
                        function?.invoke(tag, merged)
                    }
                } catch (e: Throwable) {
                    Repo.RsPushBufferMerge.logger.error(e.message.toString())
                }
            }
        }
    }

}
