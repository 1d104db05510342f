package net.ku.sm.util.ijkplayer

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HLSTestSpeedTestTimeoutCheckClosure1x1(
        private val test: HLSTest,
        private val first: AtomicInteger
) : suspend (CoroutineScope) -> Boolean {
    // True when the timeout fires before any first value was recorded.
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        delay(test.timeoutMillisecond)
        // The swap succeeds only while first is still -1, so a first value recorded before the
        // delay ends makes this return false.
        return first.compareAndSet(-1, -99)
    }
}
