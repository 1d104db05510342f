/*
 * Listens to one SLDP player in a speed test where several players, each at its own index into
 * shared arrays, race each other and a WS test held in SldpWSHelper. The first player to report
 * PLAYING or UPDATING_VIDEO stores its index in the helper's firstSldpIdx, marks the SLDP and
 * overall tests finished with its domain, and saves that domain in SmCache. Connection changes are
 * logged and recorded per player. Once every SLDP connection is disconnected with no winner, the
 * result falls back to WS or to total failure, and follow-up work is queued through
 * stateOfPromiseD on the helper's view group.
 */
package net.ku.sm.util.sldp

import android.os.Handler

import com.dorsara.libsldp.SldpPlayer
import com.dorsara.libsldp.SldpPlayer.ConnectionState
import com.dorsara.libsldp.SldpPlayer.PlaybackState
import com.dorsara.libsldp.SldpPlayer.Status

import kotlin.text.Charsets

import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData

import org.json.JSONObject

/**
 * Handles the player at slot idx; players, tmpUrls and connectionIds are all read at idx, so each
 * array must have an entry at that index.
 */
class SldpWSHelperCreatePlayerClosure3(private val players: Array<CustomSldpPlayer?>,
                                       val idx: Int,
                                       private val helper: SldpWSHelper,
                                       private val tmpUrls: Array<WsData.Domain>,
                                       private val connectionIds: Array<Int>) : SldpPlayer.PlayerListener {
  /**
   * Read once at construction, so a later change to players[idx] is not seen by this listener.
   */
  val player = players[idx]

  override fun getHandler(): Handler {
    return this.helper.mHandler
  }

  // The first SLDP player that starts playing wins the speed test.
  private fun setSldpTestFirst() {
    // Runs only while firstSldpIdx is still -1; any player that starts playing after a winner
    // exists changes nothing here.
    if (this.helper.firstSldpIdx.get() == -1) {
      this.helper.firstSldpIdx.set(idx)
      this.helper.sldpSpeedTestState.set(SldpWSHelper.SpeedTestState.Finish(this.tmpUrls[idx], SldpWSHelper.Status.SldpTestDone))
      this.helper.speedTestState.set(SldpWSHelper.SpeedTestState.Finish(this.tmpUrls[idx], SldpWSHelper.Status.SldpTestDone))

      this.helper.logger.debug(this.helper.logWrap("wsSpeedTestState:" + this.helper.wsSpeedTestState.get()))

      SmCache.updateLatestDomain(this.tmpUrls[idx])

      try {
        // The 3x1 closure is queued only if the WS test has already finished, while the 3x2
        // closure below is always queued.
        if (this.helper.wsSpeedTestState.get() is SldpWSHelper.SpeedTestState.Finish) {
          helper.viewGroup.stateOfPromiseD(SldpWSHelperCreatePlayerSetSldpTestFirstClosure3x1(helper, tmpUrls, this, players, idx))
        }
        helper.viewGroup.stateOfPromiseD(SldpWSHelperCreatePlayerSetSldpTestFirstClosure3x2(helper, tmpUrls, this))
      } catch (e: Throwable) {
        // A failure while queuing is logged and not rethrown, so the winner state set above stays
        // in place.
        this.helper.logger.warn(this.helper.logWrap(e.message.toString()), e)
      }
    }
  }

  override fun onPlaybackStateChanged(state: PlaybackState?, status: Status?, detailMessage: String?) {
    // A null or released player counts as released, which skips the log and the connectionIds
    // guard but still lets its state reach the branch below.
    var isReleased = player?.isRelease() ?: true
    if (!isReleased) {
      helper.logger.debug(helper.logWrap("idx:" + idx + " connectionId:" + connectionIds[idx] + " state:" + state + " status:" + status + " detailMessage:" + detailMessage + " first:" + helper.firstSldpIdx.get()))
      // For a live player, a connectionIds entry of -1 stops all handling of this change.
      if (connectionIds[idx] == -1) return
    }
    when (state) {
      PlaybackState.BUFFERING -> Status.STEADY_UNSUPPORTED
      PlaybackState.PLAYING, PlaybackState.UPDATING_VIDEO -> this.setSldpTestFirst()
      PlaybackState.FAILED -> {
        when (status) {
          Status.CODEC_ERROR -> {
            if (!detailMessage.isNullOrEmpty()) helper.logger.debug(helper.logWrap("detailMessage:${detailMessage}}"))
            // Only the winning player is released on a codec error; codec errors from other
            // players are just logged.
            if (idx == helper.firstSldpIdx.get()) {
              player?.release()
              helper.viewGroup.stateOfPromiseD(SldpWSHelperCreatePlayerOnPlaybackStateChangedClosure3x1(helper))
            }
          }
          else -> Status.NO_DATA
        }
      }
      else -> {}
    }
  }

  override fun onConnectionStateChanged(connectionId: Int, state: ConnectionState?, status: Status?, info: JSONObject?) {
    helper.logger.debug(helper.logWrap("idx:$idx :connectionId:$connectionId state:$state status:$status info:${info?.toString()} firstIdx:${helper.firstSldpIdx.get()}"))

    // Stores this player's state in mSldpConnectionStatus; if reading the entry back gives null
    // right after storing it, the player is released.
    if (player != null && !player!!.isRelease()) {
      helper.mSldpConnectionStatus?.put(player, state)
      if (helper.mSldpConnectionStatus?.get(player) == null) {
        player!!.release()
      }
    }
    // Before any player has played, a disconnect that leaves all SLDP connections down falls back
    // to WS if firstWsIdx has a winner, else marks AllFail.
    if (state == ConnectionState.DISCONNECTED && helper.firstSldpIdx.get() == -1 && helper.isSldpTestConnectAllDisconnected()) {
      helper.logger.warn(helper.logWrap("sldp all fail! firstWsIdx:${helper.firstWsIdx.get()}"))
      if (helper.firstWsIdx.get() != -1) {
        helper.sldpSpeedTestState.set(SldpWSHelper.SpeedTestState.Finish(status = SldpWSHelper.Status.SldpFailUseWs))
        helper.setSpeedTestStateFinish()
      } else {
        helper.logger.warn(helper.logWrap("sldp&ws all fail"))
        helper.sldpSpeedTestState.set(SldpWSHelper.SpeedTestState.Finish(status = SldpWSHelper.Status.AllFail))
        helper.setSpeedTestStateFinish()
      }
    } else if (state == ConnectionState.DISCONNECTED && helper.firstSldpIdx.get() != -1 && helper.isSldpTestConnectAllDisconnected()) {
      helper.logger.warn(helper.logWrap("disconnect when sldp playing!"))
      helper.logger.error(helper.logWrap("speedTestState:${helper.speedTestState.get()} sldpSpeedTestState:${helper.sldpSpeedTestState.get()} wsSpeedTestState:${helper.wsSpeedTestState.get()}"))
    }
  }

  override fun onRtmpMeta(connectionId: Int, metadata: JSONObject?) {
    helper.logger.debug(helper.logWrap("connectionId:$connectionId ${metadata?.toString()}"))
  }

  override fun onIcyMeta(connectionId: Int, meta: ByteArray?) {
    helper.logger.debug(helper.logWrap("connectionId:$connectionId ${meta?.toString(Charsets.UTF_8)}"))
  }
}
