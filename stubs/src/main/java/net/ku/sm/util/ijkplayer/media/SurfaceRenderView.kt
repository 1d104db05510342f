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
import android.view.SurfaceView
import android.view.View
import java.util.concurrent.CopyOnWriteArraySet
import tv.danmaku.ijk.media.player.IMediaPlayer

/** A SurfaceView render view: tells its callbacks about its surface. */
class SurfaceRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), IRenderView {

    private val measureHelper = MeasureHelper(this)
    private val callbacks = CopyOnWriteArraySet<IRenderView.IRenderCallback>()
    private var surfaceHolder: SurfaceHolder? = null
    private var format = 0
    private var surfaceWidth = 0
    private var surfaceHeight = 0

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceHolder = holder
                callbacks.forEach { it.onSurfaceCreated(renderHolder(), 0, 0) }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                surfaceHolder = holder
                this@SurfaceRenderView.format = format
                this@SurfaceRenderView.surfaceWidth = width
                this@SurfaceRenderView.surfaceHeight = height
                callbacks.forEach { it.onSurfaceChanged(renderHolder(), format, width, height) }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // ijkplayer also clears the stored format and size here. This stub keeps them, so
                // a callback added after the next surfaceCreated can get the old values.
                callbacks.forEach { it.onSurfaceDestroyed(renderHolder()) }
                surfaceHolder = null
            }
        })
    }

    private fun renderHolder(): IRenderView.ISurfaceHolder = InternalSurfaceHolder(this, surfaceHolder)

    override fun getView(): View = this

    override fun shouldWaitForResize() = true

    override fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        if (measureHelper.layOutVideoSize(videoWidth, videoHeight)) holder.setFixedSize(videoWidth, videoHeight)
    }

    override fun setVideoSampleAspectRatio(videoSarNum: Int, videoSarDen: Int) =
        measureHelper.layOutVideoSampleAspectRatio(videoSarNum, videoSarDen)

    override fun setVideoRotation(degree: Int) {}

    override fun setAspectRatio(aspectRatio: Int) = measureHelper.layOutAspectRatio(aspectRatio)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight())
    }

    /** A callback added after the surface exists is told about it at once. */
    override fun addRenderCallback(callback: IRenderView.IRenderCallback) {
        callbacks.add(callback)
        if (surfaceHolder != null) {
            callback.onSurfaceCreated(renderHolder(), surfaceWidth, surfaceHeight)
            // Unlike ijkplayer, which sends onSurfaceChanged here only after surfaceChanged has
            // run, this stub always sends it once a surface exists, so a late callback may get
            // format 0 and size 0 before any real change.
            callback.onSurfaceChanged(renderHolder(), format, surfaceWidth, surfaceHeight)
        }
    }

    override fun removeRenderCallback(callback: IRenderView.IRenderCallback) {
        callbacks.remove(callback)
    }

    private class InternalSurfaceHolder(
        private val view: SurfaceRenderView,
        private val holder: SurfaceHolder?
    ) : IRenderView.ISurfaceHolder {
        override fun bindToMediaPlayer(mp: IMediaPlayer) {
            mp.setDisplay(holder)
        }

        override fun getRenderView(): IRenderView = view

        override fun getSurfaceHolder(): SurfaceHolder? = holder

        override fun openSurface(): Surface? = holder?.surface

        override fun getSurfaceTexture(): SurfaceTexture? = null
    }
}
