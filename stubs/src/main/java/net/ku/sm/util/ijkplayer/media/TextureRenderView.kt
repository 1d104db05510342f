/*
 * Stand-in for ijkplayer's example media widgets that the live module relocated into
 * net.ku.sm.util.ijkplayer.media (no registry serves them): written from the module's callers.
 */
package net.ku.sm.util.ijkplayer.media

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View
import java.util.concurrent.CopyOnWriteArraySet
import tv.danmaku.ijk.media.player.IMediaPlayer

/** A TextureView render view: tells its callbacks about its surface texture and each new frame. */
class TextureRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), IRenderView {

    private val measureHelper = MeasureHelper(this)
    private val callbacks = CopyOnWriteArraySet<IRenderView.IRenderCallback>()
    private var surfaceTexture: SurfaceTexture? = null
    private var surfaceWidth = 0
    private var surfaceHeight = 0

    init {
        surfaceTextureListener = object : SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, w: Int, h: Int) {
                surfaceTexture = texture
                surfaceWidth = w
                surfaceHeight = h
                callbacks.forEach { it.onSurfaceCreated(renderHolder(), w, h) }
                callbacks.forEach { it.onSurfaceChanged(renderHolder(), 0, w, h) }
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, w: Int, h: Int) {
                surfaceWidth = w
                surfaceHeight = h
                callbacks.forEach { it.onSurfaceChanged(renderHolder(), 0, w, h) }
            }

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                callbacks.forEach { it.onSurfaceDestroyed(renderHolder()) }
                surfaceTexture = null
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
                callbacks.forEach { it.onSurfaceTextureUpdated(renderHolder()) }
            }
        }
    }

    private fun renderHolder(): IRenderView.ISurfaceHolder = InternalSurfaceHolder(this, surfaceTexture)

    override fun getView(): View = this

    override fun shouldWaitForResize() = false

    override fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        measureHelper.layOutVideoSize(videoWidth, videoHeight)
    }

    override fun setVideoSampleAspectRatio(videoSarNum: Int, videoSarDen: Int) =
        measureHelper.layOutVideoSampleAspectRatio(videoSarNum, videoSarDen)

    override fun setVideoRotation(degree: Int) {
        // This only rotates the view. The example player's view also passes the angle to its
        // MeasureHelper, which swaps width and height at 90 or 270 degrees. This stub's
        // MeasureHelper takes no angle, so a rotated video is measured unrotated.
        rotation = degree.toFloat()
    }

    override fun setAspectRatio(aspectRatio: Int) = measureHelper.layOutAspectRatio(aspectRatio)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight())
    }

    /** A callback added after the texture exists is told about it at once. */
    override fun addRenderCallback(callback: IRenderView.IRenderCallback) {
        callbacks.add(callback)
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(renderHolder(), surfaceWidth, surfaceHeight)
            callback.onSurfaceChanged(renderHolder(), 0, surfaceWidth, surfaceHeight)
        }
    }

    override fun removeRenderCallback(callback: IRenderView.IRenderCallback) {
        callbacks.remove(callback)
    }

    private class InternalSurfaceHolder(
        private val view: TextureRenderView,
        private val texture: SurfaceTexture?
    ) : IRenderView.ISurfaceHolder {
        override fun bindToMediaPlayer(mp: IMediaPlayer) {
            // This always wraps the texture in a new Surface. The example player's holder first
            // checks whether the player can keep a SurfaceTexture itself, and in that case hands
            // it the texture instead.
            mp.setSurface(openSurface())
        }

        override fun getRenderView(): IRenderView = view

        override fun getSurfaceHolder(): SurfaceHolder? = null

        override fun openSurface(): Surface? = texture?.let { Surface(it) }

        override fun getSurfaceTexture(): SurfaceTexture? = texture
    }
}
