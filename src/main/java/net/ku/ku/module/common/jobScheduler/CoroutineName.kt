/*
 * Tags log output with a coroutine's name: while the coroutine runs on a thread, the MDC key
 * "coroutine" holds "@name", and on leaving, the whole MDC is cleared and the saved thread name
 * written back.
 */
package net.ku.ku.module.common.jobScheduler

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import org.slf4j.MDC

class CoroutineName(val name: String) : ThreadContextElement<String> {
    companion object Key : CoroutineContext.Key<CoroutineName>

    override val key: CoroutineContext.Key<CoroutineName>
        get() = Key

    override fun updateThreadContext(context: CoroutineContext): String {
        MDC.put("coroutine", "@$name")
        return Thread.currentThread().name
    }

    override fun restoreThreadContext(context: CoroutineContext, oldState: String) {
        MDC.clear()
        Thread.currentThread().name = oldState
    }

    fun updateCoroutineName(coroutineIdx: Int) {
        MDC.put("coroutine", "@$name-$coroutineIdx")
    }
}
