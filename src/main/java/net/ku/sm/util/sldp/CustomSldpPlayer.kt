/*
 * Wraps SldpPlayer so that each overridden call is skipped once the player is released, and any
 * exception is logged instead of thrown. When a call is skipped or fails, value-returning calls
 * fall back to defaults: -1 for createStream, 0 for volume, an empty list for streams and null for
 * size. release sets the flag before calling the parent release, then stops the render callback's
 * schedule.
 */
package net.ku.sm.util.sldp

import android.view.Surface

import com.dorsara.libsldp.PlayerConfig
import com.dorsara.libsldp.SldpConfig
import com.dorsara.libsldp.SldpPlayer
import com.dorsara.libsldp.SrtConfig

import net.ku.sm.util.ijkplayer.media.IRenderView

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CustomSldpPlayer : SldpPlayer() {

    /**
     * Its schedule is shut down at the end of release, even when the parent release is skipped or
     * throws.
     */
    var renderCallback: IRenderView.TextureRenderCallback? = null

    private val logger: Logger = LoggerFactory.getLogger(this::class.java)
    private var _isRelease: Boolean = false

    // Skips the call once released and logs any failure instead of throwing
    private fun <R> releaseSafeCall(func: () -> R?): R? {
        if (_isRelease) return null

        // Stays null when func throws, and callers map that null to their fallback value.
        var result: R? = null
        try {
            result = func()
        } catch (t: Throwable) {
            logger.warn("${t.message}")
        }
        return result
    }

    override fun setListener(listener: PlayerListener?) {
        releaseSafeCall {
            super.setListener(listener)
        }
    }

    override fun setSurface(surface: Surface?) {
        releaseSafeCall {
            super.setSurface(surface)
        }
    }

    override fun getSize(): Size? {
        return releaseSafeCall {
            super.getSize()
        }
    }

    override fun getStreams(id: Int, type: StreamType?): MutableList<StreamInfo> {
        return releaseSafeCall {
            super.getStreams(id, type)
        }?: mutableListOf()
    }

    override fun playStream(connectionId: Int, streamId: Int) {
        releaseSafeCall {
            super.playStream(connectionId, streamId)
        }
    }

    override fun createStream(playerConfig: PlayerConfig?, uri: String?): Int {
        return releaseSafeCall {
            super.createStream(playerConfig, uri)
        }?: -1
    }

    override fun createStream(playerConfig: PlayerConfig?, srtConfig: SrtConfig?): Int {
        return releaseSafeCall {
            super.createStream(playerConfig, srtConfig)
        }?: -1
    }

    override fun createStream(playerConfig: PlayerConfig?, sldpConfig: SldpConfig?): Int {
        return releaseSafeCall {
            super.createStream(playerConfig, sldpConfig)
        }?: -1
    }

    override fun releaseConnection(connectionId: Int) {
        releaseSafeCall {
            super.releaseConnection(connectionId)
        }
    }

    override fun setVolume(gain: Float) {
        releaseSafeCall {
            super.setVolume(gain)
        }
    }

    override fun getVolume(): Float {
        return releaseSafeCall {
            super.getVolume()
        }?: 0F
    }

    fun isRelease() = _isRelease

    override fun release() {
        releaseSafeCall {
            // Set first so a later release returns early; the flag stays true even if
            // super.release throws.
            _isRelease = true
            super.release()
        }

        renderCallback?.shutdownSchedule()
    }
}
