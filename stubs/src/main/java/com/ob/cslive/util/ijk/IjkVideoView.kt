/*
 * Replacement for the ijkplayer example widgets the SDK carried under util.ijk (not served): a
 * video view that opens its Uri in an IjkMediaPlayer (itself a stand-in: no decoding here) and
 * passes on the player's prepared event.
 */
package com.ob.cslive.util.ijk

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.MediaController
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class AndroidMediaController(context: Context) : MediaController(context)

/** The player settings; the SDK keeps the defaults. */
class Settings(context: Context) {
    private val appContext = context.applicationContext
}

class IjkVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var player: IjkMediaPlayer? = null
    private var mediaController: AndroidMediaController? = null
    private var onPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var startWhenPrepared = false
    private var prepared = false
    private var aspectRatio = 0

    fun setMediaController(controller: AndroidMediaController?) {
        mediaController = controller
        controller?.setAnchorView(this)
    }

    fun setOnPreparedListener(listener: IMediaPlayer.OnPreparedListener?) {
        onPreparedListener = listener
    }

    fun setVideoURI(uri: Uri) {
        release(false)
        prepared = false
        player = IjkMediaPlayer().also { mp ->
            mp.setOnPreparedListener { p ->
                prepared = true
                onPreparedListener?.onPrepared(p)
                if (startWhenPrepared) p.start()
            }
            mp.setDataSource(uri.toString())
            mp.prepareAsync()
        }
    }

    fun start() {
        startWhenPrepared = true
        if (prepared) player?.start()
    }

    fun stopPlayback() {
        player?.stop()
        release(true)
    }

    fun release(clearTargetState: Boolean) {
        player?.release()
        player = null
        prepared = false
        if (clearTargetState) startWhenPrepared = false
    }

    /** Nothing plays in the background here, so there is nothing to stop. */
    fun stopBackgroundPlay() {}

    fun setAspectRatio(aspectRatio: Int) {
        this.aspectRatio = aspectRatio
        requestLayout()
    }
}
