package net.ku.sm.util.sldp

import com.dorsara.libsldp.PlayerConfig
import com.dorsara.libsldp.SldpConfig
import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.ws.response.WsData

/**
 * Once setTextureRenderView supplies a surface, this binds the surface to the muted player and
 * creates the stream. The resulting connection id is stored in the shared connectionIds array at
 * this URL's index.
 */
fun SldpWSHelperSpeedTestClosure1x8x1(
    helper: SldpWSHelper,
    player: CustomSldpPlayer,
    urls: Array<WsData.Domain>,
    index: Int,
    connectionIds: Array<Int>,
    playerConfig: PlayerConfig,
    sldpConfig: SldpConfig
): suspend CoroutineScope.() -> Unit = {
    with(helper) {
        setTextureRenderView(player, urls[index]) { surface ->
            player.setSurface(surface)
            player.volume = 0f

            try {
                // The global sldpLock makes createStream calls across players run one at a time,
                // and finally always releases it.
                SldpWSHelper.sldpLock.lock()
                memDump()
                connectionIds[index] = player.createStream(playerConfig, sldpConfig)
            } catch (e: Throwable) {
                // On failure, connectionIds[index] keeps its earlier value, and the debug log
                // below prints that value.
                logger.error(
                    logWrap("${sldpConfig.uri} --> createStream error"),
                    e
                )
            } finally {
                SldpWSHelper.sldpLock.unlock()
            }

            logger.debug(logWrap("connectionId:${connectionIds[index]} url:${urls[index]}"))
        }
    }
}
