/*
 * Suspend function object that passes the domain at the listener's current idx to the helper's
 * mFunc on the main thread.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.ku.sm.data.ws.response.WsData

/**
 * Hands the chosen domain to the helper's callback on the main thread.
 */
class SldpWSHelperCreatePlayerSetSldpTestFirstClosure3x2(
    private val helper: SldpWSHelper,
    private val tmpUrls: Array<WsData.Domain>,
    private val listener: SldpWSHelperCreatePlayerClosure3
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? =
        withContext(Dispatchers.Main) {
            // idx is read at call time, not at construction; a null mFunc yields null, and an idx
            // outside tmpUrls throws.
            helper.mFunc?.invoke(tmpUrls[listener.idx])
        }

}
