/*
 * Stand-in for ijkplayer's example media widgets that the live module relocated into
 * net.ku.sm.util.ijkplayer.media (no registry serves them): written from the module's callers
 * (MxStreamLayout, SldpWSHelper, the rooms). It drives the ijkplayer stand-in
 * (tv.danmaku.ijk.media.player), which decodes nothing: playback is reported, not shown.
 */
package net.ku.sm.util.ijkplayer.media

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.IMediaDataSource

/** A player view: a render view and the player that draws into it. */
class IjkVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var renderView: IRenderView? = null
        private set

    private var mediaPlayer: IMediaPlayer? = null
    private var surfaceHolder: IRenderView.ISurfaceHolder? = null
    private val options = mutableListOf<Triple<Int, String, Any>>()
    private var onPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var onInfoListener: IMediaPlayer.OnInfoListener? = null
    private var isMute = false
    private var aspectRatio = IRenderView.AR_ASPECT_FIT_PARENT

    private val surfaceCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceCreated(holder: IRenderView.ISurfaceHolder, width: Int, height: Int) {
            surfaceHolder = holder
            mediaPlayer?.let { holder.bindToMediaPlayer(it) }
        }

        override fun onSurfaceChanged(holder: IRenderView.ISurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
            surfaceHolder = null
            mediaPlayer?.setSurface(null)
        }
    }

    init {
        setRenderView(TextureRenderView(context))
    }

    fun setRenderView(view: IRenderView) {
        renderView?.let {
            it.removeRenderCallback(surfaceCallback)
            removeView(it.getView())
        }
        renderView = view
        view.setAspectRatio(aspectRatio)
        addView(view.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        view.addRenderCallback(surfaceCallback)
    }

    fun addRenderCallback(callback: IRenderView.IRenderCallback) {
        renderView?.addRenderCallback(callback)
    }

    fun removeRenderCallback(callback: IRenderView.IRenderCallback) {
        renderView?.removeRenderCallback(callback)
    }

    fun setOption(category: Int, name: String, value: Long) {
        options.add(Triple(category, name, value))
    }

    fun setOption(category: Int, name: String, value: String) {
        options.add(Triple(category, name, value))
    }

    fun setAspectRatio(aspectRatio: Int) {
        this.aspectRatio = aspectRatio
        renderView?.setAspectRatio(aspectRatio)
    }

    fun setOnPreparedListener(l: IMediaPlayer.OnPreparedListener?) {
        onPreparedListener = l
    }

    fun setOnInfoListener(l: IMediaPlayer.OnInfoListener?) {
        onInfoListener = l
        mediaPlayer?.setOnInfoListener(l)
    }

    fun mute() {
        isMute = true
        mediaPlayer?.setVolume(0f, 0f)
    }

    fun unmute() {
        isMute = false
        mediaPlayer?.setVolume(1f, 1f)
    }

    /** Plays what dataSource gives; path names it. */
    fun setVideoPath(path: String, dataSource: IMediaDataSource) {
        open(path, dataSource)
    }

    fun setVideoURI(uri: Uri) {
        open(uri.toString(), null)
    }

    private fun open(path: String, dataSource: IMediaDataSource?) {
        release(false)
        val player = IjkMediaPlayer()
        options.forEach { (category, name, value) ->
            if (value is Long) player.setOption(category, name, value) else player.setOption(category, name, value.toString())
        }
        player.setOnPreparedListener(onPreparedListener)
        player.setOnInfoListener(onInfoListener)
        if (dataSource != null) player.setDataSource(dataSource) else player.setDataSource(path)
        if (isMute) player.setVolume(0f, 0f)
        surfaceHolder?.bindToMediaPlayer(player)
        mediaPlayer = player
        player.prepareAsync()
    }

    fun stopPlayback() {
        mediaPlayer?.let {
            it.stop()
            it.release()
        }
        mediaPlayer = null
    }

    /**
     * clearTargetState is ignored in this stub, while the example player's view uses it to reset
     * the state it aims for back to idle.
     */
    fun release(clearTargetState: Boolean) {
        mediaPlayer?.let {
            it.reset()
            it.release()
        }
        mediaPlayer = null
    }

    /** Playback never moves to the background here: nothing to stop. */
    fun stopBackgroundPlay() {}
}
