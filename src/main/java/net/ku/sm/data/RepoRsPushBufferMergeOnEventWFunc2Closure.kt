/*
 * Runs the same flush cycle as the tagged list variant, but merges with owner.mergeOperator1 into
 * a set passed to the callback with t as receiver. Because the buffer is a set, an action equal to
 * one already waiting is kept only once per batch.
 */
package net.ku.sm.data

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.delay

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.service.push.EventAction

internal class RepoRsPushBufferMergeOnEventWFunc2Closure<T, K : EventAction, W, P>(
    val buffer: MutableSet<K?>,
    val isBuffering: AtomicBoolean,
    val lastExecTime: AtomicLong,
    val owner: Repo.RsPushBufferMerge<K, W, P>,
    val cache: MutableMap<String, W>,
    val function: (T.(Set<W?>) -> Unit)?
): (T, K?) -> Unit {
    override fun invoke(t: T, action: K?) {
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
            buffer.removeAll(list)
            isBuffering.set(false)
            // With a null t the snapshot was already removed, so that batch is dropped unmerged.
            t?.also { tag ->
                try {
                    val merged = owner.mergeOperator1?.invoke(list, cache)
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
