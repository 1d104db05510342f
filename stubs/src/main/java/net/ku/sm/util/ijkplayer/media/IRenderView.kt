/*
 * Stand-in for ijkplayer's example media widgets that the live module relocated into
 * net.ku.sm.util.ijkplayer.media (no registry serves them): written from the module's callers
 * (GLSurfaceRenderView, SldpWSHelper, MxStreamLayout, the rooms), only the members they use.
 */
package net.ku.sm.util.ijkplayer.media

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.slf4j.LoggerFactory
import tv.danmaku.ijk.media.player.IMediaPlayer

/** A view a player renders into. */
interface IRenderView {

    companion object {
        const val AR_ASPECT_FIT_PARENT = 0
        const val AR_ASPECT_FILL_PARENT = 1
        const val AR_ASPECT_WRAP_CONTENT = 2
        const val AR_MATCH_PARENT = 3
        const val AR_16_9_FIT_PARENT = 4
        const val AR_4_3_FIT_PARENT = 5
    }

    fun getView(): View

    /** Whether the player should wait for the view to take the video size before drawing. */
    fun shouldWaitForResize(): Boolean

    fun setVideoSize(videoWidth: Int, videoHeight: Int)

    fun setVideoSampleAspectRatio(videoSarNum: Int, videoSarDen: Int)

    fun setVideoRotation(degree: Int)

    fun setAspectRatio(aspectRatio: Int)

    fun addRenderCallback(callback: IRenderCallback)

    fun removeRenderCallback(callback: IRenderCallback)

    /** The surface of a render view, handed to the player. */
    interface ISurfaceHolder {
        fun bindToMediaPlayer(mp: IMediaPlayer)

        fun getRenderView(): IRenderView?

        fun getSurfaceHolder(): SurfaceHolder?

        fun openSurface(): Surface?

        fun getSurfaceTexture(): SurfaceTexture?
    }

    interface IRenderCallback {
        fun onSurfaceCreated(holder: ISurfaceHolder, width: Int, height: Int)

        fun onSurfaceChanged(holder: ISurfaceHolder, format: Int, width: Int, height: Int)

        fun onSurfaceDestroyed(holder: ISurfaceHolder)

        /** A new frame reached the surface. */
        fun onSurfaceTextureUpdated(holder: ISurfaceHolder) {}
    }

    /**
     * Watches the frames a surface gets: the first one is reported by onSurfaceTextureFirstUpdated;
     * while the schedule runs (startSchedule), a second with fewer than [MIN_FPS] frames after the
     * first one is reported by onFPSLow.
     */
    abstract class TextureRenderCallback(val name: String) : IRenderCallback {

        private val frames = AtomicInteger(0)
        private val firstUpdated = AtomicBoolean(false)
        private var schedule: ScheduledExecutorService? = null

        override fun onSurfaceCreated(holder: ISurfaceHolder, width: Int, height: Int) {}

        override fun onSurfaceChanged(holder: ISurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun onSurfaceDestroyed(holder: ISurfaceHolder) {
            shutdownSchedule()
        }

        override fun onSurfaceTextureUpdated(holder: ISurfaceHolder) {
            frames.incrementAndGet()
            if (firstUpdated.compareAndSet(false, true)) onSurfaceTextureFirstUpdated()
        }

        open fun onSurfaceTextureFirstUpdated() {}

        abstract fun onFPSLow()

        @Synchronized
        fun startSchedule() {
            shutdownSchedule()
            frames.set(0)
            firstUpdated.set(false)
            schedule = Executors.newSingleThreadScheduledExecutor().apply {
                scheduleAtFixedRate({
                    val fps = frames.getAndSet(0)
                    if (firstUpdated.get() && fps < MIN_FPS) {
                        LoggerFactory.getLogger(IRenderView::class.java).debug("($name) fps:$fps")
                        onFPSLow()
                    }
                }, 1, 1, TimeUnit.SECONDS)
            }
        }

        @Synchronized
        fun shutdownSchedule() {
            schedule?.shutdownNow()
            schedule = null
        }

        private companion object {
            const val MIN_FPS = 5
        }
    }
}
