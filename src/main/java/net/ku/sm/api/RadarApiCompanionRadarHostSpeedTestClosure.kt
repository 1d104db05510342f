/*
 * Races one speed test per host in the given scope and returns the host whose index lands first in
 * a shared AtomicInteger, or null. Every test coroutine and a timeout coroutine receive that same
 * counter. The caller polls it every 100 ms until it leaves -1. It then cancels the timer, cancels
 * the other children of the scope and cancels any calls registered under the tag.
 */
package net.ku.sm.api

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import net.ku.sm.SmApp

internal class RadarApiCompanionRadarHostSpeedTestClosure(
    private val hosts: List<String>,
    private val tag: String
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        // Index of the first host to answer; stays -1 until a test or the timeout sets it
        val first = AtomicInteger(-1)
        val deferreds = hosts.mapIndexed { index, host ->
            scope.async(block = RadarApiCompanionRadarHostSpeedTestClosure1x1x1(tag, host, first, index))
        }
        val timerJob = scope.async(block = RadarApiCompanionRadarHostSpeedTestTimeoutCheckClosure1x1(first))
        runCatching {
            // ensureActive throws once the scope is cancelled, which sends control to onFailure
            // and returns null.
            while (first.get() == -1) {
                scope.ensureActive()
                delay(100)
            }
            SmApp.logger.warn("($tag) first.get():${first.get()}")
            timerJob.cancelAndJoin()
        }.onFailure { t ->
            SmApp.logger.warn(t.message.toString(), t)
            BaseModel.instance.cancelCallWithTag(tag)
            return null
        }
        var host: String? = null
        // If cleanup throws, the host already picked is still returned.
        return runCatching {
            // A non-negative value indexes hosts; any negative value means no host was picked.
            host = if (first.get() >= 0) {
                hosts[first.get()]
            } else null
            scope.coroutineContext.cancelChildren(CancellationException("1st:${if (first.get() >= 0) hosts[first.get()] else first.get()} is set."))
            BaseModel.instance.cancelCallWithTag(tag)
            host
        }.getOrElse { t ->
            SmApp.logger.warn(t.message.toString(), t)
            BaseModel.instance.cancelCallWithTag(tag)
            host
        }
    }
}
