package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData

/**
 * Switches playback over to the sldp player:
 *  1. releases the other sldp players, applies volume and ratio, starts rendering
 *  2. after 1.5 sec stops the ijkPlayer
 */
class SldpWSHelperCreatePlayerSetSldpTestFirstClosure3x1(
    private val helper: SldpWSHelper,
    private val tmpUrls: Array<WsData.Domain>,
    private val listener: SldpWSHelperCreatePlayerClosure3,
    private val players: Array<CustomSldpPlayer?>,
    private val i: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            try {
                // Passes the url of the domain at listener.idx so releaseSldpPlayer can keep that
                // player and release the rest.
                helper.releaseSldpPlayer(true, tmpUrls[listener.idx].url)

                // Mute state is read from SmCache here, so the new player starts with the current
                // setting: 0 when muted, otherwise 1.
                players[i]?.setVolume(if (SmCache.volumeIsMute.get()) 0F else 1F)
                // The ijk view is only muted here, not stopped, so its picture stays until the
                // sldp player renders.
                helper.viewGroup.ijkVideoView.mute()
                val size = players[i]?.size
                if (size != null) {
                    helper.viewGroup.resetSldpRatioWithSize(size.width, size.height)
                }
                players[i]?.renderCallback?.startSchedule()
            } catch (t: Throwable) {
                helper.logger.warn(helper.logWrap(t.message.toString()), t)
            }
        }
        // Both players run together for 1500 ms before the ijk view is stopped; a failure in the
        // first block still reaches this stop.
        delay(1500)
        withContext(Dispatchers.Main) {
            try {
                // Stop the ijkPlayer once the sldp player has taken over
                helper.viewGroup.ijkVideoView.stopPlayback()
            } catch (t: Throwable) {
                helper.logger.warn(helper.logWrap(t.message.toString()), t)
            }
        }
    }


}
