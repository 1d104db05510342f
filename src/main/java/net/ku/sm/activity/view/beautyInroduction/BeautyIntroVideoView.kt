/*
 * Plays an intro video from a URL in ExoPlayer, with a preview image shown until the first frame
 * renders, a play/pause toggle, a mute toggle, a seek bar counted in whole seconds and an "mm:ss /
 * mm:ss" label. preShowVideo prepares the player and resets state. The first STATE_READY after
 * that sets the seek bar range and starts a one-second refresh timer, and STATE_ENDED fills the
 * bar and calls onBack after 500 ms. Control auto-hide is driven by a timestamp kept in
 * flIntro.tag, and the host's lifecycle and back events must be forwarded to onPause, onResume,
 * closeAll and onBackPress. A checked play/pause toggle means paused, and the control lookups
 * require the context to be a LiveActivity.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.video.VideoListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.ViewContract
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.MxViewAnimationUtil
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.glide.ImgHostUrl

class BeautyIntroVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val flIntro: FrameLayout by lazy { findViewById(R.id.sm_fl_intro) }
    private val exoIntro: PlayerView by lazy { findViewById(R.id.sm_exo_intro) }
    private val ivIntroMask: AppCompatImageView by lazy { findViewById(R.id.sm_iv_intro_mask) }
    private val ivIntroClose: ImageView by lazy { findViewById(R.id.sm_iv_intro_close) }
    private val ivIntroPlayPauseBg: AppCompatImageView by lazy { findViewById(R.id.sm_iv_intro_play_pause_bg) }
    private val tbIntroPlayPause: ToggleButton by lazy { findViewById(R.id.sm_tb_intro_play_pause) }
    private val tvIntroTime: TextView by lazy { findViewById(R.id.sm_tv_intro_time) }
    private val ivIntroVolumeBg: AppCompatImageView by lazy { findViewById(R.id.sm_iv_intro_volume_bg) }
    private val tbIntroVolume: ToggleButton by lazy { findViewById(R.id.sm_tb_intro_volume) }
    private val sbIntro: SeekBar by lazy { findViewById(R.id.sm_sb_intro) }
    private val groupIntroControl: Group by lazy { findViewById(R.id.sm_group_intro_control) }

    /**
     * Formats a millisecond count as elapsed time; UTC keeps the device time zone offset out, so
     * 75000 becomes "01:15".
     */
    private val sdf = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private var exoPlayer: SimpleExoPlayer? = null

    /**
     * When true, closing or going back keeps this view visible and also calls viewListener.onBack.
     */
    var isDirectShowVideo = false
    /**
     * True while playback is paused by the toggle; a finished seek drag resumes only when this is
     * false.
     */
    private var isIntroPause = false
    /**
     * Toggle state saved by onPause or closeAll and restored by onResume.
     */
    private var pauseByBackground = false
    /**
     * Makes the first STATE_READY after preShowVideo do one-time setup, and blocks taps on the
     * play/pause background until then.
     */
    private var firstReady = true
    /**
     * Until the user first starts playback, showControlers never schedules auto-hide, so the
     * controls stay up.
     */
    private var neverPlay = true
    private var introTimer: Timer? = null

    private var isSeekFromUser = false
    /**
     * Seek target in seconds, matching the seek bar's units.
     */
    private var seekProgress = 0
    /**
     * Set on STATE_ENDED and cleared on every STATE_READY; showControlers does nothing while it is
     * set.
     */
    private var isIntroVideoPlayEnd = false
    private var viewListener: ViewContract? = null
    private var mListener: OnIntroVideoListener? = null

    init {
        // Null when the context does not implement ViewContract, in which case every viewListener
        // call is skipped.
        viewListener = context as? ViewContract
        // Must run before initIntroView, because the lazy findViewById fields resolve against this
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_beauty_intro_video, this)

        initIntroView()
    }

    private fun initIntroView() {
        // #Intro view
        exoPlayer = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector(context)).build()
        exoIntro.player = exoPlayer
        exoIntro.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        // These values are raw pixels, not dp.
        sbIntro.setPadding(14, 0, 14, 0)

        //影片準備好開播要做的事
        exoPlayer?.addVideoListener(object : VideoListener {
            // Swaps the preview mask for the video surface once real frames exist.
            override fun onRenderedFirstFrame() {
                exoIntro.visibility = View.VISIBLE
                //清除預覽圖
                ivIntroMask.visibility = View.GONE
            }
        })
        //監聽播放器狀態
        exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_ENDED -> {
                        isIntroVideoPlayEnd = true
                        if (visibility == View.VISIBLE) {
                            // ExoPlayer reports an unknown duration as a negative constant, so the
                            // label is only written once the length is known.
                            if ((exoPlayer?.duration ?: 0) >= 0) {
                                // Both halves show the full length at the end, for example "01:15
                                // / 01:15".
                                val currentTime = sdf.format(exoPlayer?.duration ?: 0) + " / " + sdf.format(exoPlayer?.duration ?: 0)
                                tvIntroTime.text = currentTime
                            }
                            sbIntro.progress = sbIntro.max
                            // Waits briefly so the full bar is seen, then leaves only if the view
                            // is still shown.
                            sbIntro.postDelayed({
                                if (visibility == View.VISIBLE) {
                                    tbIntroPlayPause.isChecked = true
                                    viewListener?.onBack()
                                }
                            }, 500)
                        }
                    }
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_READY -> {
                        if (firstReady) {
                            // Integer division gives whole seconds, so a duration of 75400 ms
                            // gives a max of 75.
                            sbIntro.max = ((exoPlayer?.duration ?: 0) / 1000).toInt()
                            updateIntroTime()
                            startIntroTimer()
                            // Marks the video as paused; the change listener fires only if the
                            // toggle was unchecked, and preShowVideo has already checked it.
                            tbIntroPlayPause.isChecked = true
                            ivIntroMask.visibility = View.GONE
                            if (tbIntroVolume.isChecked) {
                                exoPlayer?.volume = 1f
                            } else {
                                exoPlayer?.volume = 0f
                            }
                            firstReady = false
                        }
                        // Runs on every READY, including after seeks, so replaying after the end
                        // lets the controls show again.
                        isIntroVideoPlayEnd = false
                        exoIntro.visibility = View.VISIBLE
                    }
                }
            }
        })

        // A tap shows the controls if they are hidden; otherwise it fades each one out and hides
        // the group 100 ms later.
        flIntro.setOnClickListener {
            if (flIntro.visibility != View.VISIBLE) return@setOnClickListener
            if (tbIntroPlayPause.visibility == View.GONE) {
                showControlers()
            } else {
                groupIntroControl.referencedIds.forEach {
                    // Assumes the context is a LiveActivity; any other context throws
                    // ClassCastException here.
                    MxViewAnimationUtil.fadeOutAnimation((context as LiveActivity).findViewById(it))
                }
                groupIntroControl.postDelayed({
                    groupIntroControl.visibility = View.GONE
                }, 100)
            }
        }

        ivIntroClose.addTouchAlphaEffect()
        ivIntroClose.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun clickTooFast() {
                super.clickTooFast()
            }

            override fun mainEvent(view: View) {
                if (isDirectShowVideo) {
                    viewListener?.onBack()
                }
                closeIntroVideoView()

            }
        }))

        sbIntro.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by updateIntroTime is not from the user, which leaves this false
                // for onStopTrackingTouch.
                isSeekFromUser = fromUser
                if (isSeekFromUser) {
                    // Pushes the auto-hide deadline forward. If showControlers set the tag at time
                    // t, its check at t+1000 sees 1000-500 = 500 >= 0 and hides; a drag at t+800
                    // moves the tag to t+1300, the check gives -300 and the controls stay.
                    flIntro.tag = Date().time + 500
                    seekProgress = progress
                    if ((exoPlayer?.duration ?: 0) >= 0) {
                        // Seconds are turned back into milliseconds for the formatter, so progress
                        // 42 shows "00:42".
                        val currentTime = this@BeautyIntroVideoView.sdf.format(progress * 1000) + " / " + sdf.format(exoPlayer?.duration ?: 0)
                        tvIntroTime.text = currentTime
                        // Seeks live while dragging so the frame follows the thumb.
                        exoPlayer?.seekTo((seekProgress * 1000).toLong())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Pauses and stops the timer so its progress updates don't fight the drag.
                exoPlayer?.playWhenReady = false
                introTimer?.cancel()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (isSeekFromUser) {
                    introTimer?.cancel()
                    // Seeks again to the final thumb position before refreshing the label and bar.
                    exoPlayer?.seekTo((seekProgress * 1000).toLong())
                    updateIntroTime()
                    if (!isIntroPause) {
                        //一秒後依播放鍵狀態恢復播放
                        exoIntro.postDelayed({
                            // Resumes one second later only if the toggle still says playing at
                            // that point.
                            if (!tbIntroPlayPause.isChecked) {
                                tbIntroPlayPause.isChecked = false
                                startIntroTimer()
                                exoPlayer?.playWhenReady = true
                            } else {
                                exoPlayer?.playWhenReady = false
                            }
                        }, 1000)
                    }
                    showControlers()
                } else if (!isIntroPause) {
                    startIntroTimer()
                    exoPlayer?.playWhenReady = true
                }
            }
        })

        //tb_intro_play_pause 監聽播放
        tbIntroPlayPause.setOnCheckedChangeListener { buttonView, isChecked ->
            println("sm_tb_intro_play_pause check change: $isChecked")
            // Checked means paused: the player stops and the timer is cancelled; unchecked resumes
            // both.
            if (isChecked) {
                isIntroPause = true
                exoPlayer?.playWhenReady = false
                introTimer?.cancel()
            } else {
                // The first real play enables auto-hide in showControlers.
                neverPlay = false
                isIntroPause = false
                exoPlayer?.playWhenReady = true
                startIntroTimer()
            }
            showControlers()
        }

        //iv_intro_play_pause_bg 監聽播放
        ivIntroPlayPauseBg.setOnClickListener {
            println("sm_iv_intro_play_pause_bg onClick, firstReady: $firstReady")
            // Taps before the first READY are ignored, since the player has no duration yet.
            if (firstReady) return@setOnClickListener
            tbIntroPlayPause.performClick()
        }

        // #Volume
        ivIntroVolumeBg.alpha = 0.6f
        ivIntroVolumeBg.setImageDrawable(
            GradientDrawable().apply {
                // A 45 dp circle, converted with the system display metrics.
                setSize(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, Resources.getSystem().displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, Resources.getSystem().displayMetrics).toInt()
                )
                setColor(ContextCompat.getColor(context, R.color.sm_color_80000000))
                shape = GradientDrawable.OVAL
            }
        )

        tbIntroVolume.addTouchAlphaEffect(ivIntroVolumeBg, 0.85f, 0.6f)
        tbIntroVolume.setOnCheckedChangeListener { _, isChecked ->
            SmCache.introVolumeIsMute.set(!isChecked)
            if (isChecked) {
                exoPlayer?.volume = 1f
            } else {
                exoPlayer?.volume = 0f
            }
        }
    }

    //顯示控制項
    fun showControlers() {
        if (isIntroVideoPlayEnd) return
        flIntro.tag = Date().time + 500
        groupIntroControl.visibility = View.VISIBLE
        groupIntroControl.referencedIds.forEach {
            (context as LiveActivity).findViewById<View>(it)?.apply {
                // Undoes the disabled state and alpha left by an earlier fade-out.
                isEnabled = true
                alpha = 1.0f
            }
        }
        if (!neverPlay) {
            //1秒後隱藏
            flIntro.postDelayed({
                // A null tag, set by preShowVideo, cancels a hide that is still pending from an
                // earlier session.
                if (flIntro.tag != null && Date().time - flIntro.tag.toString().toLong() >= 0) {
                    groupIntroControl.referencedIds.forEach {
                        MxViewAnimationUtil.fadeOutAnimation((context as LiveActivity).findViewById(it))
                    }
                    groupIntroControl.postDelayed({
                        groupIntroControl.visibility = View.GONE
                    }, 100)
                }
            }, 1000)
        }
    }

    //每秒更新播放時間
    fun startIntroTimer() {
        // Cancelling first keeps only one timer ticking; Timer runs on a background thread, hence
        // runOnUiThread in updateIntroTime.
        introTimer?.cancel()
        introTimer = Timer()
        // First tick at once, then one every 1000 ms.
        introTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                updateIntroTime()
            }
        }, 0, 1000)
    }

    //更新播放時間與進度
    fun updateIntroTime() {
        (context as? LiveActivity)?.runOnUiThread {
            if ((exoPlayer?.duration ?: 0) >= 0 && (exoPlayer?.currentPosition ?: 0) >= 0) {
                val currentTime = this@BeautyIntroVideoView.sdf.format(exoPlayer?.currentPosition ?: 0) + " / " + sdf.format(exoPlayer?.duration ?: 0)
                tvIntroTime.text = currentTime
            }
            // Position in whole seconds, so 42900 ms puts the bar at 42.
            sbIntro.progress = ((exoPlayer?.currentPosition ?: 0) / 1000).toInt()
        }
    }

    //關閉Intro Video view
    fun closeIntroVideoView() {
        SmApp.logger.debug("call closeIntroVideoView")
        // In direct mode the view stays visible and mListener is not told.
        if (!isDirectShowVideo) {
            ivIntroMask.visibility = View.GONE
            visibility = View.GONE
            mListener?.updateData()
        }
        viewListener?.setFullScreen(false)
        // Rewinds, stops the player and the timer, then restores the room mute from the cached
        // setting.
        exoPlayer?.seekTo(0)
        exoPlayer?.playWhenReady = false
        exoPlayer?.stop()
        introTimer?.cancel()
        viewListener?.setPreRoomMute(SmCache.volumeIsMute.get())
    }

    //顯示Intro影片的功能
    fun preShowVideo(introUrl: String) {
        // Playback starts paused (the toggle is checked below), so the user has to press play.
        isIntroPause = true
        val imgUrl = ImgHostUrl(introUrl.replace("\\", "/"))
        // When the host is not ready, nothing changes and the view stays as it was.
        if (imgUrl.isHostReady()) {
            val uri = Uri.parse(imgUrl.url())
            val dataSourceFactory = DefaultHttpDataSourceFactory("user-agnet")
            val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            // Resets the flags so the coming READY runs one-time setup and auto-hide waits for a
            // real play.
            firstReady = true
            neverPlay = true
            exoPlayer?.prepare(videoSource)
            groupIntroControl.visibility = View.VISIBLE
            groupIntroControl.referencedIds.forEach {
                (context as LiveActivity).findViewById<View>(it)?.apply {
                    alpha = 1.0f
                    isEnabled = true
                }
            }
            tbIntroPlayPause.isChecked = true
            ivIntroMask.visibility = View.VISIBLE
            visibility = View.VISIBLE
            sbIntro.progress = 0
            // Drops any pending auto-hide deadline from the previous video.
            flIntro.tag = null
            tvIntroTime.text = "00:00 / 00:00"
            // Room audio stays muted while the intro is shown.
            viewListener?.setPreRoomMute(true)
            tbIntroVolume.isChecked = !SmCache.introVolumeIsMute.get()
            if (tbIntroVolume.isChecked) {
                exoPlayer?.volume = 1f
            } else {
                exoPlayer?.volume = 0f
            }
        }
    }

    //觸發intro update
    fun updateData(data: WsData.IntroData) {
        // Loads the preview image into the mask that covers the player until its first frame.
        val imgUrl = ImgHostUrl(data.preview.replace("\\", "/"))
        Glide.with(context).load(imgUrl).into(ivIntroMask)
    }

    /**
     * Returns true when it consumed the back press by closing a visible intro that is not in
     * direct mode; otherwise it releases the player and returns false.
     */
    fun onBackPress(): Boolean {
        return if (visibility == View.VISIBLE && !isDirectShowVideo) {
            closeIntroVideoView()
            true
        } else {
            if (isDirectShowVideo) closeIntroVideoView()
            viewListener?.setPreRoomMute(SmCache.volumeIsMute.get())
            exoPlayer?.release()
            false
        }
    }

    fun onResume() {
        if (flIntro.visibility != View.VISIBLE) {
            viewListener?.setPreRoomMute(SmCache.volumeIsMute.get())
        } else {
            // Shows the mask until a new first frame renders, seeks 1 ms before the saved position
            // (42000 goes to 41999) and restores the saved pause state.
            ivIntroMask.visibility = View.VISIBLE
            exoIntro.visibility = View.GONE
            exoPlayer?.seekTo(pausePosition - 1)
            tbIntroPlayPause.isChecked = pauseByBackground
            pauseByBackground = false
        }
    }

    fun onPause() {
        if (flIntro.visibility == View.VISIBLE) {
            // Saves whether the user had paused, forces a pause and records the position; the room
            // is muted in every case.
            pauseByBackground = tbIntroPlayPause.isChecked
            tbIntroPlayPause.isChecked = true
            pausePosition = exoPlayer?.currentPosition ?: 0L
        }
        viewListener?.setPreRoomMute(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        exoPlayer?.apply {
            volume = 0f
            stop()
            release()
        }
    }

    /**
     * Millisecond position saved by onPause or closeAll and read by onResume.
     */
    private var pausePosition = 0L

    fun maintainOver() {
        // Restores the room mute only while the intro is not showing.
        if (flIntro.visibility != View.VISIBLE) {
            viewListener?.setPreRoomMute(SmCache.volumeIsMute.get())
        }
    }

    fun closeAll() {
        if (flIntro.visibility == View.VISIBLE) {
            pauseByBackground = tbIntroPlayPause.isChecked
            tbIntroPlayPause.isChecked = true
            pausePosition = exoPlayer?.currentPosition ?: 0L
            // Overrides the saved state so the next onResume leaves the video paused, whatever its
            // state before.
            pauseByBackground = true
        }
        viewListener?.setPreRoomMute(true)
    }

    /**
     * The listener is notified from closeIntroVideoView when not in direct mode.
     */
    fun setOnIntroVideoListener(listener: OnIntroVideoListener) {
        mListener = listener
    }

    interface OnIntroVideoListener {
        fun updateData()
    }
}
