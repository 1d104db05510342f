/*
 * Collects incoming actions in the shared queue and allows only one pending flush job at a time.
 */
package net.ku.sm.data

import java.lang.ref.WeakReference
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.service.push.EventAction

internal class RepoRsPushBufferMergeOnEventPFunc1Closure<K : EventAction, W, P>(
    val buffer: Queue<K?>,
    val isBuffering: AtomicBoolean,
    val lastExecTime: AtomicLong,
    val owner: Repo.RsPushBufferMerge<K, W, P>,
    val wk: WeakReference<Any>,
    val cache: MutableMap<String, W>,
    val function: ((List<P>) -> Unit)?
): (K?) -> Unit {
    override fun invoke(action: K?) {
        buffer.add(action)

        // Only the caller that flips isBuffering from false to true starts a flush; later actions
        // just wait in the queue for that flush to pick them up.
        if (!isBuffering.compareAndSet(false, true)) {
            return
        }

        PromiseD.of(block = RepoRsPushBufferMergeOnEventPFunc1Closure1x1(isBuffering, lastExecTime, owner, buffer, wk, cache, function))
    }

}
