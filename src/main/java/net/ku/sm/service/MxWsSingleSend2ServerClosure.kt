package net.ku.sm.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits for the request's response timeout and marks the request as timed out when no reply has arrived.
 */
internal class MxWsSingleSend2ServerClosure(
    private val req: MxWs.WsRequest,
    private val ws: MxWs
) : suspend (CoroutineScope) -> Unit {

    /**
     * A zero or negative timeout skips the wait and checks for a reply at once.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (req.respTimeout > 0) {
            delay(req.respTimeout)
        }
        if (req.replay == null) {
            ws.logger.warn("actionTimeout:" + req.smWsAction)
            req.isRespTimeout = true

            // Other code may read removingReqs, so the add holds its lock.
            synchronized(ws.removingReqs) {
                ws.removingReqs.add(req)
            }
            // A throwing timeout callback is logged so the coroutine does not fail.
            try {
                req.respTimeoutCb?.invoke()
            } catch (e : Throwable) {
                ws.logger.warn("error", e)
            }
        }
    }
}
