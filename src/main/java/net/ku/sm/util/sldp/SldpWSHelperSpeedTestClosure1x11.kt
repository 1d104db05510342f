/*
 * Races several WebSocket sources against each other and picks the first one to receive enough
 * test data. Each instance counts its own incoming bytes. The first socket to pass
 * SldpWSHelper.wsTestBytes claims helper.firstWsIdx, records a Finish state and the winning
 * domain, closes all other sources, and then hands off to a closure on the main thread. Every
 * instance writes its open, failure and close events into the shared wsConnectionStates array at
 * its own index. Because of this, index must match this source's position in wsUrls and
 * wsDataSources.
 */
package net.ku.sm.util.sldp

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.ijkplayer.media.WebSocketDataSource
import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString

class SldpWSHelperSpeedTestClosure1x11(
    private val helper: SldpWSHelper,
    private val index: Int,
    private val wsUrls: Array<WsData.Domain>,
    private val wsDataSources: Array<WebSocketDataSource?>,
    private val chVal: String,
    private val wsConnectionStates: Array<SldpWSHelper.WsConnectionState?>,
    url: String,
) : WebSocketDataSource(url) {
    /**
     * Bytes received by this socket. Adding stops once the count reaches the test threshold, so a
     * single large message can push it past the threshold by at most that message's size.
     */
    val bytesSize = AtomicInteger(0)

    override fun onOpen(webSocket: WebSocket, response: Response) {
        wsConnectionStates[index] = SldpWSHelper.WsConnectionState.onOpen
        super.onOpen(webSocket, response)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // After a manual close, messages are dropped here and are not passed on to
        // super.onMessage.
        if (isManualClose.get()) {
            return
        }

        if (bytesSize.get() < SldpWSHelper.wsTestBytes) {
            bytesSize.addAndGet(bytes.size)
        }

        // The first socket to receive enough test bytes wins; all other sockets are closed
        if (-1 == helper.firstWsIdx.get() && bytesSize.get() > SldpWSHelper.wsTestBytes) {
            helper.firstWsIdx.set(index)
            helper.wsSpeedTestState.set(
                SldpWSHelper.SpeedTestState.Finish(
                    wsUrls[index],
                    SldpWSHelper.Status.WsTestDone
                )
            )
            // Stores the winning domain in the cache, not a domain from any other socket.
            SmCache.updateLatestDomain(ws = wsUrls[index])
            helper.logger.debug(helper.logWrap("wsSpeedTestState:${helper.wsSpeedTestState.get()} sldpSpeedTestState:${helper.sldpSpeedTestState.get()}"))
            // The loop skips null slots. Each close runs in its own try, so an exception from one
            // source is logged and the remaining sources still get closed.
            for ((idy, ds) in wsDataSources.withIndex()) {
                if (idy != index) {
                    try {
                        ds?.close()
                    } catch (e: Throwable) {
                        helper.logger.warn(helper.logWrap(e.message.toString()), e)
                    }
                }
            }

            with(helper) {
                // The follow-up work runs on Dispatchers.Main with the winner's index. Any failure
                // is logged instead of being thrown back into this socket callback.
                viewGroup.stateOfPromiseD {
                    withContext(
                        Dispatchers.Main,
                        SldpWSHelperSpeedTestOnMessageClosure1x11x2x1(
                            helper, wsUrls, index, wsDataSources, chVal
                        )
                    )
                }.onFailure { helper.logger.error(helper.logWrap("error"), it) }
            }
        }

        // Every message that is not dropped above still reaches super.onMessage, whether or not
        // this socket won.
        super.onMessage(webSocket, bytes)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        wsConnectionStates[index] = SldpWSHelper.WsConnectionState.onFailure
        super.onFailure(webSocket, t, response)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        wsConnectionStates[index] = SldpWSHelper.WsConnectionState.onClosed
        super.onClosed(webSocket, code, reason)
    }


}
