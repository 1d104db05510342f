/*
 * Stand-in for ijkplayer's example media widgets that the live module relocated into
 * net.ku.sm.util.ijkplayer.media (no registry serves them): written from the module's callers.
 */
package net.ku.sm.util.ijkplayer.media

import android.view.View
import kotlin.math.min

/** Works out the size a render view takes for the video size and the aspect mode (IRenderView.AR_*). */
class MeasureHelper(private val view: View) {

    private var videoWidth = 0
    private var videoHeight = 0
    private var videoSarNum = 0
    private var videoSarDen = 0
    private var aspectRatio = IRenderView.AR_ASPECT_FIT_PARENT
    private var measuredWidth = 0
    private var measuredHeight = 0

    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
    }

    fun setVideoSampleAspectRatio(videoSarNum: Int, videoSarDen: Int) {
        this.videoSarNum = videoSarNum
        this.videoSarDen = videoSarDen
    }

    fun setAspectRatio(aspectRatio: Int) {
        this.aspectRatio = aspectRatio
    }

    /** setVideoSize for a size with both sides positive, then the view is laid out again; true when it took the size. */
    fun layOutVideoSize(videoWidth: Int, videoHeight: Int): Boolean {
        if (videoWidth <= 0 || videoHeight <= 0) return false
        setVideoSize(videoWidth, videoHeight)
        view.requestLayout()
        return true
    }

    /** setVideoSampleAspectRatio for a ratio with both parts positive, then the view is laid out again. */
    fun layOutVideoSampleAspectRatio(videoSarNum: Int, videoSarDen: Int) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            setVideoSampleAspectRatio(videoSarNum, videoSarDen)
            view.requestLayout()
        }
    }

    /** setAspectRatio, then the view is laid out again. */
    fun layOutAspectRatio(aspectRatio: Int) {
        setAspectRatio(aspectRatio)
        view.requestLayout()
    }

    fun doMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.getDefaultSize(videoWidth, widthMeasureSpec)
        var height = View.getDefaultSize(videoHeight, heightMeasureSpec)
        if (aspectRatio != IRenderView.AR_MATCH_PARENT && videoWidth > 0 && videoHeight > 0) {
            val boxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            val boxHeight = View.MeasureSpec.getSize(heightMeasureSpec)
            val sar = if (videoSarNum > 0 && videoSarDen > 0) videoSarNum.toFloat() / videoSarDen else 1f
            val ratio = when (aspectRatio) {
                IRenderView.AR_16_9_FIT_PARENT -> 16f / 9f
                IRenderView.AR_4_3_FIT_PARENT -> 4f / 3f
                else -> videoWidth * sar / videoHeight
            }
            when (aspectRatio) {
                IRenderView.AR_ASPECT_WRAP_CONTENT -> {
                    width = min((videoHeight * ratio).toInt(), boxWidth)
                    height = min(videoHeight, boxHeight)
                }
                IRenderView.AR_ASPECT_FILL_PARENT -> {
                    // Covers the box: the side that falls short is stretched past it.
                    if (boxWidth > boxHeight * ratio) {
                        width = boxWidth
                        height = (boxWidth / ratio).toInt()
                    } else {
                        width = (boxHeight * ratio).toInt()
                        height = boxHeight
                    }
                }
                else -> {
                    // Fits in the box.
                    if (boxWidth > boxHeight * ratio) {
                        width = (boxHeight * ratio).toInt()
                        height = boxHeight
                    } else {
                        width = boxWidth
                        height = (boxWidth / ratio).toInt()
                    }
                }
            }
        }
        measuredWidth = width
        measuredHeight = height
    }

    fun getMeasuredWidth() = measuredWidth

    fun getMeasuredHeight() = measuredHeight

    fun getView() = view
}
