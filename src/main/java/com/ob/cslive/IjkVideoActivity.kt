/*
 * Plays one local video file in an IjkVideoView with a media controller; the file's path arrives
 * as the "filepath" intent extra. startVideo builds playback on every onStart and onStop tears it
 * down, so leaving and returning to the screen reloads the file from the start. When the player is
 * prepared it stores the video size in videoWidth and videoHeight. setVideoRatio then compares
 * that size with the view or screen size to choose an aspect mode, and each rotation repeats that
 * choice against the new display size.
 */
package com.ob.cslive

import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.ob.cslive.base.DragFloatButton
import com.ob.cslive.base.MActivity
import com.ob.cslive.util.ijk.AndroidMediaController
import com.ob.cslive.util.ijk.IjkVideoView
import com.ob.cslive.util.ijk.Settings
import java.io.File
import kotlin.math.min
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkVideoActivity : MActivity() {
    private var mVideoView: IjkVideoView? = null
    private lateinit var mMediaController: AndroidMediaController
    private lateinit var mSettings: Settings
    var videoWidth = 0
    var videoHeight = 0
    var filepath: String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_activity_video_ijk)
        // Keeps the display awake while this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        filepath = intent.getStringExtra("filepath") ?: "";
    }

    private fun startVideo() {
        mSettings = Settings(this)
        mMediaController = AndroidMediaController(this)

        IjkMediaPlayer.loadLibrariesOnce(null)
        // Opens a native profiling section, which onStop closes with native_profileEnd.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")

        mVideoView = findViewById<View>(R.id.video_view) as IjkVideoView
        mVideoView?.setMediaController(mMediaController)
        mVideoView?.setOnPreparedListener(IMediaPlayer.OnPreparedListener { mp ->
            videoWidth = mp.videoWidth
            videoHeight = mp.videoHeight
            // This call uses the view's current laid-out size, while a rotation passes the whole
            // display size instead.
            setVideoRatio(
                mVideoView!!.width * 1.0f,
                mVideoView!!.height * 1.0f
            )
        })
        val uri = Uri.fromFile(File(filepath))
        mVideoView?.setVideoURI(uri)
        mVideoView?.start()
    }

    override fun onStart() {
        super.onStart()
        startVideo()
    }

    override fun onStop() {
        super.onStop()
        // mVideoView is set in startVideo, which runs from onStart, so it is non-null here.
        mVideoView!!.stopPlayback()
        mVideoView!!.release(true)
        mVideoView!!.stopBackgroundPlay()
        IjkMediaPlayer.native_profileEnd()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        var x = 0
        var y = 0
        val point = Point()
        val windowManager = windowManager
        // Releases older than this lack Display.getSize, so they read the deprecated width and
        // height instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.defaultDisplay.getSize(point)
            x = point.x
            y = point.y
        } else {
            val display = windowManager.defaultDisplay
            x = display.width
            y = display.height
        }
        setVideoRatio(x * 1f, y * 1f)
        // In landscape the float button is pinned near the top-left corner there.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val dragFloatButton = findViewById<View>(R.id.dragFloatButton) as DragFloatButton?
            dragFloatButton?.x = 10f
            dragFloatButton?.y = 10f
        } else {
            setDragFloatButton()
        }
    }

    private fun setVideoRatio(videoViewWidth: Float, videoViewHeight: Float) {
        // Fits the video inside the box. For example, a 1080x1920 box and a 1280x720 video give
        // scale = min(0.84375, 2.67) = 0.84375, so the fitted size is 1080x607.5. While videoWidth
        // and videoHeight are still 0, the float divisions give Infinity and the products give
        // NaN, so both comparisons fail and mode 0 is chosen.
        var scale = min(videoViewWidth / videoWidth, videoViewHeight / videoHeight)
        val width = videoWidth * scale
        val height = videoHeight * scale

        // 计算视频区域宽高分别与屏幕宽高的差值，如果都是小于100pix，那么填满全屏
        if (videoViewWidth - width < 100.px && videoViewHeight - height < 100.px) {
            mVideoView?.setAspectRatio(3)
        } else {
            mVideoView?.setAspectRatio(0)
        }
    }
}
