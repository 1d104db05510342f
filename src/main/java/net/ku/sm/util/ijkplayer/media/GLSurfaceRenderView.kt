/*
 * Shows video by drawing it through OpenGL ES 2: the player decodes into a SurfaceTexture and a
 * TextureRender paints that texture on each GL frame. The constructor installs a GLRenderer, which
 * on the GL thread creates the texture, wraps it with the view in an InternalSurfaceHolder and
 * hands that holder to every registered IRenderCallback, so a callback can bind a media player to
 * a Surface over the texture. Frame arrivals raise a counter that the next draw catches up on
 * before painting. View size comes from MeasureHelper, which is fed by the video size, sample
 * aspect ratio and aspect mode setters.
 */
package net.ku.sm.util.ijkplayer.media

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.SurfaceTexture.OnFrameAvailableListener
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import net.ku.sm.util.ijkplayer.media.IRenderView.IRenderCallback
import net.ku.sm.util.ijkplayer.media.IRenderView.ISurfaceHolder
import net.ku.sm.util.sldp.TextureRender

import org.slf4j.LoggerFactory

import tv.danmaku.ijk.media.player.IMediaPlayer

class GLSurfaceRenderView : GLSurfaceView, IRenderView {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(GLSurfaceRenderView::class.java)
    }

    var tag: String? = null

    private var mRenderer: Renderer? = null
    private val mMeasureHelper = MeasureHelper(this)

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * The client version must be set before setRenderer, because GLSurfaceView rejects the call
     * once its GL thread exists, and setRenderer itself may be called only once per view.
     */
    private fun init() {
        val renderer = GLRenderer(this)
        setEGLContextClientVersion(2)
        setRenderer(renderer)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The renderer is kept here because the base class gives no access to it, and surface teardown
     * and callback registration must reach the GLRenderer.
     */
    public override fun setRenderer(renderer: Renderer) {
        mRenderer = renderer
        super.setRenderer(renderer)
    }

    /**
     * Callbacks hear about the loss before the base class takes the surface away from the GL
     * thread.
     */
    public override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (mRenderer != null) {
            if (mRenderer is GLRenderer) {
                val renderer = mRenderer as GLRenderer
                renderer.onSurfaceDestroyed(holder)
            }
        }
        super.surfaceDestroyed(holder)
    }

    override fun getView(): View {
        return this
    }

    /**
     * Sizes of zero or less are ignored. The fixed size makes the surface buffer match the video,
     * such as 1280x720 inside a larger view, and requestLayout runs onMeasure again with the new
     * ratio.
     */
    override fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight)

            holder.setFixedSize(videoWidth, videoHeight)

            requestLayout()
        }
    }

    override fun setVideoSampleAspectRatio(videoSarNum: Int, videoSarDen: Int) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen)
            requestLayout()
        }
    }

    override fun setAspectRatio(aspectRatio: Int) {
        mMeasureHelper.setAspectRatio(aspectRatio)
        requestLayout()
    }

    override fun setVideoRotation(degree: Int) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight())
    }

    override fun addRenderCallback(callback: IRenderCallback) {
        if (mRenderer != null) {
            if (mRenderer is GLRenderer) {
                val renderer = mRenderer as GLRenderer
                renderer.addRenderCallback(callback)
            }
        }
    }

    override fun removeRenderCallback(callback: IRenderCallback) {
        if (mRenderer != null) {
            if (mRenderer is GLRenderer) {
                val renderer = mRenderer as GLRenderer
                renderer.removeRenderCallback(callback)
            }
        }
    }

    override fun shouldWaitForResize(): Boolean {
        return true
    }

    private class GLRenderer(glSurfaceRenderView: GLSurfaceRenderView) : GLSurfaceView.Renderer, OnFrameAvailableListener {
        private var updateSurface: Boolean = false
        private val mTextureRender = TextureRender()
        private val mWeakSurfaceView = WeakReference(glSurfaceRenderView)
        /**
         * Used as a set, where the key is also the value. Callbacks are added and removed from
         * outside the GL thread while the GL thread iterates the keys, and a concurrent map's
         * iterator does not throw on such changes.
         */
        private val mRenderCallbackMap: MutableMap<IRenderCallback, Any> = ConcurrentHashMap()
        private var mSurfaceTexture: SurfaceTexture? = null
        private var mIsFormatChanged: Boolean = false
        private var mFormat: Int = 0
        private var mWidth: Int = 0
        private var mHeight: Int = 0

        /**
         * Runs on the GL thread each time an EGL context is made, so a fresh texture and
         * SurfaceTexture are built every time. Callbacks get a size of 0x0 because the size is
         * only known in onSurfaceChanged.
         */
        override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
            mTextureRender.surfaceCreated()
            mSurfaceTexture = SurfaceTexture(mTextureRender.getTextureId())
            mSurfaceTexture?.setOnFrameAvailableListener(this@GLRenderer)

            synchronized(this) {
                updateSurface = false
            }

            mIsFormatChanged = false
            mFormat = 0
            // This chained assignment sets the format, height and width all to 0.
            mHeight = mFormat
            mWidth = mHeight

            val surfaceHolder: ISurfaceHolder = InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceTexture)
            for (renderCallback in mRenderCallbackMap.keys) {
                renderCallback.onSurfaceCreated(surfaceHolder, 0, 0)
            }
        }

        override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
            GLES20.glViewport(0, 0, width, height)
            // This flag lets addRenderCallback replay onSurfaceChanged, with the stored size, to
            // callbacks registered after this point.
            mIsFormatChanged = true
            mWidth = width
            mHeight = height

            val surfaceHolder: ISurfaceHolder = InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceTexture)
            for (renderCallback in mRenderCallbackMap.keys) {
                renderCallback.onSurfaceChanged(surfaceHolder, mFormat, width, height)
            }
        }

        /**
         * Called from surfaceDestroyed on the view's thread. Detaching the listener stops frame
         * notices, while the SurfaceTexture object stays referenced, so callbacks still receive it
         * in their holder.
         */
        fun onSurfaceDestroyed(holder: SurfaceHolder?) {
            mIsFormatChanged = false
            mFormat = 0
            mHeight = 0
            mWidth = 0

            if (mSurfaceTexture != null) {
                mSurfaceTexture?.setOnFrameAvailableListener(null)
            }

            val surfaceHolder: ISurfaceHolder = InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceTexture)
            for (renderCallback in mRenderCallbackMap.keys) {
                renderCallback.onSurfaceDestroyed(surfaceHolder)
            }
        }

        /**
         * _updateTexImageCounter counts signalled frames and _updateTexImageCompare counts latched
         * ones. If three frames arrive between draws, the loop calls updateTexImage three times
         * and only the newest image is drawn.
         */
        private var _updateTexImageCompare: Long = 0
        private var _updateTexImageCounter: Long = 0

        override fun onDrawFrame(gl: GL10) {
            synchronized(this) {
                // Latch one texture image for every frame signalled since the last draw.
                while (_updateTexImageCompare != _updateTexImageCounter) {
                    mSurfaceTexture?.updateTexImage()
                    ++_updateTexImageCompare
                }
                mTextureRender.drawFrame(mSurfaceTexture)
            }
        }

        /**
         * Replays the current state to a late registrant: onSurfaceCreated with the stored size if
         * a texture exists, then onSurfaceChanged if a size was reported. Registering the same
         * callback again keeps a single entry but still replays.
         */
        fun addRenderCallback(callback: IRenderCallback) {
            mRenderCallbackMap[callback] = callback
            var surfaceHolder: ISurfaceHolder? = null
            if (mSurfaceTexture != null) {
                surfaceHolder = InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceTexture)
                callback.onSurfaceCreated(surfaceHolder, mWidth, mHeight)
            }

            if (mIsFormatChanged) {
                if (surfaceHolder == null) {
                    surfaceHolder = InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceTexture)
                }
                callback.onSurfaceChanged(surfaceHolder, mFormat, mWidth, mHeight)
            }
        }

        fun removeRenderCallback(callback: IRenderCallback?) {
            mRenderCallbackMap.remove(callback)
        }

        /**
         * Runs on whatever thread the SurfaceTexture delivers on. It does not request a render, so
         * the new frame is drawn on the next onDrawFrame pass of the GL thread.
         */
        override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
            ++_updateTexImageCounter
            updateSurface = true
            val surfaceHolder: ISurfaceHolder = InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceTexture)
            for (renderCallback in mRenderCallbackMap.keys) {
                renderCallback.onSurfaceTextureUpdated(surfaceHolder)
            }
        }
    }

    /**
     * Holds the view and texture as they were when it was made, and exposes no SurfaceHolder, so
     * consumers must go through the texture or openSurface.
     */
    private class InternalSurfaceHolder(
            private val mSurfaceView: GLSurfaceRenderView?,
            private val mSurfaceTexture: SurfaceTexture?
    ) : ISurfaceHolder {

        override fun getRenderView(): IRenderView? {
            return mSurfaceView
        }

        override fun bindToMediaPlayer(mp: IMediaPlayer) {
            mp.setSurface(openSurface())
        }

        override fun getSurfaceHolder(): SurfaceHolder? {
            return null
        }

        override fun getSurfaceTexture(): SurfaceTexture? {
            return mSurfaceTexture
        }

        /**
         * Each call makes a new Surface over the same texture. With no texture it returns null,
         * and bindToMediaPlayer then passes null to the player.
         */
        override fun openSurface(): Surface? {
            return if (mSurfaceTexture == null) {
                null
            } else {
                Surface(mSurfaceTexture)
            }
        }
    }
}
