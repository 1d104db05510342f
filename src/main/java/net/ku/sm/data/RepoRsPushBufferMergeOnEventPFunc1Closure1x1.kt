/*
 * Runs one buffered flush as a suspending block: it waits out the buffer time, drains a snapshot
 * of the queue, then merges it against the shared cache. It passes any non-empty result to the
 * callback. The flag, timestamp, queue and cache are shared with the code that builds this block.
 */
package net.ku.sm.data

import java.lang.ref.WeakReference
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import net.ku.sm.service.push.EventAction

class RepoRsPushBufferMergeOnEventPFunc1Closure1x1<K : EventAction, W, P>(
    private val isBuffering: AtomicBoolean,
    private val lastExecTime: AtomicLong,
    private val merge: Repo.RsPushBufferMerge<K, W, P>,
    private val buffer: Queue<K?>,
    private val reference: WeakReference<Any>,
    private val cache: MutableMap<String, W>,
    private val function: ((List<P>) ->Unit)?,
) : suspend (CoroutineScope) -> Any? {
    /**
     * This runs one flush: wait, snapshot the queue and remove the snapshot, then merge against the cache.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        isBuffering.set(true)
        if (lastExecTime.get() - System.currentTimeMillis() < merge.bufferTime ||0L==lastExecTime.get()) {
            delay(merge.bufferTime) // 等待時間到
        }
        lastExecTime.set(System.currentTimeMillis()) // 設置最後執行時間
        val list = buffer.toList()
        // Polling exactly the snapshot's size removes only those head elements, so events added
        // after toList stay queued for the next flush.
        repeat(list.size) { buffer.poll() }
        isBuffering.set(false)
        return reference.get()?.also {
            try {
                // When mergeOperator2 is null the map is null, so the callback is skipped, just as
                // for an empty merge result.
                val map = (merge.mergeOperator2?.invoke(list, cache))
                if (!map.isNullOrEmpty() )function?.invoke(map)
            } catch (ex: Throwable) {
                Repo.RsPushBufferMerge.logger.error(ex.message.toString(), ex)
            }
        }
    }
}
