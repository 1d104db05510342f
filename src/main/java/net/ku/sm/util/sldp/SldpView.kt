/*
 * A FrameLayout that hosts a SurfaceRenderView and plays an SLDP stream from SldpPlayer onto that
 * view's surface. The constructors call initView, which attaches the render view and registers
 * mSHCallback, so surface creation builds a player and surface destruction releases it. play(url)
 * builds fresh configs and opens a stream on the current player, keeping the connection id that
 * later releases and state callbacks depend on. Because of this order, play works only while the
 * surface exists and a player is present. mute, unmute, closePlayer and detach go through
 * sldpWSHelper, which is separate from mPlayer.
 */
package net.ku.sm.util.sldp

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.dorsara.libsldp.PlayerConfig
import com.dorsara.libsldp.SldpConfig
import com.dorsara.libsldp.SldpPlayer
import com.dorsara.libsldp.SldpPlayer.ConnectionState
import com.dorsara.libsldp.SldpPlayer.PlaybackState
import com.dorsara.libsldp.SldpPlayer.PlayerListener
import com.dorsara.libsldp.SldpPlayer.Status
import com.dorsara.libsldp.SrtConfig
import kotlin.Pair
import kotlin.Unit
import kotlin.text.Charsets
import net.ku.sm.util.ijkplayer.media.IRenderView
import net.ku.sm.util.ijkplayer.media.SurfaceRenderView
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SldpView : FrameLayout, PlayerListener {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyle,
        defStyleRes
    ) {
        initView(context)
    }

    private val logger: Logger by lazy { LoggerFactory.getLogger(this::class.java)}
    var mTextureView: TextureView? = null
    var mTexture: SurfaceTexture? = null
    var mWidth = 0
    var mHeight = 0

    var mPlayer: SldpPlayer? = null
    var mUri: String? = null
    var mSldpConfig: SldpConfig? = null
    var mSrtConfig: SrtConfig? = null
    var mPlayerConfig: PlayerConfig? = null
    /**
     * -1 means no stream has been opened; play releases the old connection only when the id
     * differs from -1, and onPlaybackStateChanged ignores events while it is -1.
     */
    var mConnectionId = -1

    var mPlaybackView: SurfaceRenderView? = null
    var mPlaybackSurface: Surface? = null
    var mHandler: Handler? = null

    /**
     * Set once in initView; play uses it to disable the media sync API, choose a default bitrate
     * and start at full resolution.
     */
    var runOnTV: Boolean = false

    fun initView(context: Context) {
        mHandler = Handler()

        mPlaybackView = SurfaceRenderView(context)
        // Registers mSHCallback, so from here on the surface lifecycle drives createPlayer and
        // releasePlayer.
        setRenderView(mPlaybackView)

        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).run {
            runOnTV = this.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }
    }

    /**
     * Property initializers run before the secondary constructor bodies, so this callback and
     * mRenderView already exist when initView calls setRenderView.
     */
    val mSHCallback: IRenderView.IRenderCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceCreated(
            holder: IRenderView.ISurfaceHolder,
            width: Int,
            height: Int
        ) {
            logger.debug("surfaceCreated")
            // Reads the surface from mPlaybackView rather than from the holder argument.
            mPlaybackSurface = mPlaybackView?.holder?.surface
            // Each new surface gets a new player with no stream, so play must be called after
            // this.
            createPlayer()
        }

        override fun onSurfaceChanged(
            holder: IRenderView.ISurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
            logger.debug("surfaceChanged $width x $height")
            mWidth = width
            mHeight = height
        }

        override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
            logger.debug("surfaceDestroyed")
            mPlaybackSurface = null
            releasePlayer()
        }
    }

    private var mRenderView: IRenderView? = null

    fun createPlayer() {
        mPlayer = SldpPlayer().also {
            it.setListener(this)
        }
        mPlayer?.setSurface(mPlaybackSurface)
    }

    fun releasePlayer() {
        // Closes the stream connection before the player itself; nulling mPlayer turns later safe
        // calls into no-ops.
        mPlayer?.releaseConnection(mConnectionId)
        mPlayer?.release()
        mPlayer = null
    }

    fun setRenderView(renderView: IRenderView?) {
        // Detaches the previous view and its callback first, so only one render view and one
        // callback are ever attached.
        if (mRenderView != null) {
            val renderUIView = mRenderView?.getView()
            mRenderView?.removeRenderCallback(mSHCallback)
            mRenderView = null
            removeView(renderUIView)
        }
        // A null argument only detaches the current view.
        if (renderView == null) return

        mRenderView = renderView
        renderView.setAspectRatio(3)

        val renderUIView = mRenderView?.getView()
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        renderUIView?.layoutParams = lp
        addView(renderUIView)
        // The callback is added after the view is added, so surface events come from the view now
        // in the layout.
        mRenderView?.addRenderCallback(mSHCallback)
    }

    fun play(url: String) {
        mPlayerConfig = PlayerConfig()
        mSldpConfig = SldpConfig()
        mSrtConfig = SrtConfig()

        mPlayerConfig!!.disableMediaSyncApi = runOnTV
        mSldpConfig!!.uri = url
        // On a fresh SldpConfig, a positive preferredBitrate is raised by 1000 (2,000,000 becomes
        // 2,001,000); otherwise a TV gets 1,412,000 and other devices keep the value.
        if (mSldpConfig?.preferredBitrate?.let { it > 0 } == true) {
            mSldpConfig!!.preferredBitrate += 1000
        } else if (runOnTV) {
            mSldpConfig!!.preferredBitrate = 1_412_000
        }
        val displaySize: Point = SettingsUtils.getDisplaySize(context)

        mSldpConfig!!.resolutionLimit = SldpPlayer.Size(displaySize.x, displaySize.y)
        if (runOnTV) {
            // On TV, playback starts at the display-size limit instead of working up to it.
            mSldpConfig!!.initialResolution = mSldpConfig!!.resolutionLimit
        }
        mSldpConfig!!.abrMode = SldpPlayer.AbrMode.MANUAL
        // Closes any earlier stream so the player carries one connection at a time.
        if (mConnectionId != -1) mPlayer?.releaseConnection(mConnectionId)
        // mPlayer!! throws NullPointerException if no surface has been created yet or it has
        // already been destroyed.
        mConnectionId = mPlayer!!.createStream(mPlayerConfig, mSldpConfig)
    }

    override fun onPlaybackStateChanged(
        state: PlaybackState?,
        status: Status?,
        detailMessage: String?
    ) {
        logger.debug("state:$state status:$status detailMessage:$detailMessage}")
        if (mConnectionId == -1) return
        when (state) {
            PlaybackState.BUFFERING -> {}

            // Every FAILED state ends with a fresh player, but that player has no stream until
            // play runs again.
            PlaybackState.FAILED -> {
                releasePlayer()
                if (status == Status.CODEC_ERROR) {
                    detailMessage?.let {
                        if (it.isNotEmpty()) {
                            logger.debug("detailMessage:$it}")
                        }
                    }
                } else if (status == Status.NO_DATA) {
                    createPlayer()
                }
                // Covers the statuses other than NO_DATA, which already recreated the player
                // above.
                if (mPlayer == null) createPlayer()
            }

            PlaybackState.PLAYING -> {}

            else -> {}
        }
    }

    override fun onConnectionStateChanged(
        connectionId: Int,
        state: ConnectionState?,
        status: Status?,
        info: JSONObject?
    ) {
        logger.debug("state:$state status:$status info:${info?.toString()}}")
    }

    override fun onRtmpMeta(connectionId: Int, metadata: JSONObject?) {
        logger.debug(metadata?.toString().toString())
    }

    override fun onIcyMeta(connectionId: Int, meta: ByteArray?) {
        // Decodes the ICY bytes as UTF-8; a null array logs the text "null".
        logger.debug(meta?.toString(Charsets.UTF_8).toString())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun closePlayer() {
        // closePlayer, mute and unmute act on sldpWSHelper, not mPlayer, and do nothing while the
        // helper is null.
        sldpWSHelper?.releaseSldpPlayer()
    }

    fun mute() {
        sldpWSHelper?.mute()
    }

    fun unmute() {
        sldpWSHelper?.unmute()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the helper's player is released here; mPlayer is released by onSurfaceDestroyed.
        sldpWSHelper?.releaseSldpPlayer()
    }

    var sldpWSHelper: SldpWSHelper? = null
    fun test(urls: Array<String>, func: ((Pair<Int, String>) -> Unit)? = null) {
    }
}
