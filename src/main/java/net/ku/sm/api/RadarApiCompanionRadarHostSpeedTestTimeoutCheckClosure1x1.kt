/*
 * Waits 3 seconds, then tries to set the shared winner to -99. It returns true only if no probe
 * had claimed the slot by then.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicInteger

/**
 * 判断是否超时限制没有赢家
 */
internal class RadarApiCompanionRadarHostSpeedTestTimeoutCheckClosure1x1(
    private val winner: AtomicInteger,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        delay(3000L)
        // Fails, and returns false, once a probe index is stored.
        return winner.compareAndSet(-1, -99) //如果是，设置赢家为默认值
    }
}
