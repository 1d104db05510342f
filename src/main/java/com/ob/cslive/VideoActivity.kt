/*
 * Plays a local video file, named by the "filepath" intent extra, in a VideoView with a
 * MediaController. Once the media is prepared, the video's own size is stored and the view is
 * resized to fit it while keeping its aspect ratio. On a configuration change, the view is fitted
 * again against the full display size, and the drag button is moved to a corner in landscape or
 * passed to setDragFloatButton otherwise.
 */
package com.ob.cslive

import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import com.ob.cslive.base.DragFloatButton
import com.ob.cslive.base.MActivity
import java.io.File

class VideoActivity : MActivity() {
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    private lateinit var video_view: VideoView
    var filepath: String = ""
    var statusBarHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_activity_video)
        video_view = findViewById(R.id.video_view)
        // Looks up the system "status_bar_height" dimension. A result of 0 means it was not found,
        // and statusBarHeight then stays 0.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) { //根据资源ID获取响应的尺寸值
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
            Log.i("statusBarHeight", "statusBarHeight:$statusBarHeight")
        }

        filepath = intent.getStringExtra("filepath") ?: ""
        val mMediaController = MediaController(this)
        mMediaController.setAnchorView(video_view)
        val uri = Uri.fromFile(File(filepath))

        video_view.setMediaController(mMediaController)
        video_view.setVideoURI(uri)
        // The video's own width and height are known only here, so the first fit waits until the
        // player is prepared.
        video_view.setOnPreparedListener {
            // 视频画面的宽度
            videoWidth = it.videoWidth
            // 视频画面的高度
            videoHeight = it.videoHeight

            // 传参：VideoView的宽度和高度
            var videoViewWidth = (video_view.width * 1f)
            val videoViewHeight = (video_view.height * 1f)
            setVideoSize(videoViewWidth, videoViewHeight)
        }
        video_view.requestFocus()
        video_view.start()
    }


    /**
     * Fits the video against the whole display rather than the view, because the view's size has
     * not been re-laid-out yet at this point.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val point = Point()
        var width: Int
        var height: Int
        val windowManager = windowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.defaultDisplay.getSize(point)
            width = point.x
            height = point.y
        } else {
            val display = windowManager.defaultDisplay
            width = display.width
            height = display.height
        }
        setVideoSize(width * 1f, height * 1f)
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            findViewById<DragFloatButton>(R.id.dragFloatButton)?.x = 10f
            findViewById<DragFloatButton>(R.id.dragFloatButton)?.y = 10f
        } else {
            setDragFloatButton()
        }
    }



    /**
     * Scales by the smaller of the two ratios so the whole frame fits. For example, a 1080×1920
     * view and a 1280×720 video give the ratios 0.84375 and 2.67. The smaller one gives a size of
     * 1080×607.5, so the width becomes 1080 and the height 607.
     */
    private fun setVideoSize(videoViewWidth: Float, videoViewHeight: Float) {
        // 取宽、高缩放比中较小的一个，对视频进行等比缩放
        val ratio = Math.min(videoViewWidth / this.videoWidth, videoViewHeight / this.videoHeight)
        val videoWidth = this.videoWidth * ratio
        val videoHeight = ratio * this.videoHeight
        // 获取VideoView的布局参数，调整后重新设置布局参数
        val layoutParams = video_view.layoutParams
        // The width is set to MATCH_PARENT only when both leftover gaps are under 100.px.
        // Otherwise the exact scaled width is used.
        if (videoViewWidth - videoWidth < 100.px && videoViewHeight - videoHeight < 100.px) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            layoutParams.width = videoWidth.toInt()
        }
        layoutParams.height = videoHeight.toInt()
        video_view.layoutParams = layoutParams
    }

}
