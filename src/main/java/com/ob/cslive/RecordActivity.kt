/*
 * Records a single video with CameraX's CameraView and returns it to the caller. onCreate reads
 * the output path and an optional duration limit from the intent, then binds a front-facing
 * preview in video mode. The take button toggles between startRecord and stopRecord, while
 * mTimeRunnable counts elapsed seconds and clicks the button itself once the limit is passed. When
 * the save callback fires, the recording controls are hidden and a thumbnail with play, confirm
 * and cancel buttons is shown. Confirm returns the file Uri with RESULT_OK.
 */
package com.ob.cslive

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.VideoCapture
import androidx.camera.view.CameraView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.ob.cslive.base.SLog
import com.ob.cslive.camerax.CameraUtil
import com.ob.cslive.camerax.core.CameraOption
import java.io.File
import java.util.concurrent.Executor

class RecordActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Default limit in seconds (5 × 60 = 300), used when the caller sends no
     * "key_max_video_duration" extra.
     */
    private val MAX_VIDEO_DURATION = 5 * 60
    private var filepath: String = ""
    private var mCancelBtn: ImageView? = null
    private var mCancelBtn2: ImageView? = null
    private var mConfirmBtn: ImageView? = null
    private var mPlayBtn: ImageView? = null
    private var mTakeVideoBtn: ImageView? = null
    private var mSwitchCameraBtn: ImageView? = null
    private var mCounterTv: TextView? = null
    private var mVideoView: CameraView? = null
    private var mExecutor: Executor? = null
    private var mCameraOption: CameraOption? = null
    /**
     * A single buffer shared by every formatDuration call, cleared each time, so the counter does
     * not build a new builder every second.
     */
    private var mStringBuilder: StringBuilder? = null
    private var mMaxVideoDuration = MAX_VIDEO_DURATION
    private var mElapsedSeconds = 0
    private var videoFile: File? = null
    private lateinit var video_thumbnail: ImageView
    private var record_panel: RelativeLayout? = null
    private var play_layout: RelativeLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_activity_record)
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A missing extra gives an empty path, and File("") is then stored in videoFile.
        filepath = intent.getStringExtra("filepath") ?: ""
        videoFile = File(filepath)
        // A value of zero or less turns off the automatic stop in mTimeRunnable, because of its
        // mMaxVideoDuration > 0 test.
        mMaxVideoDuration =
            intent.getIntExtra("key_max_video_duration", MAX_VIDEO_DURATION)
        mStringBuilder = StringBuilder()
        // A main-thread executor means the save callbacks in startRecord run on the UI thread and
        // can change views directly.
        mExecutor = ContextCompat.getMainExecutor(this)
        // The option fixes the front lens and the output path, and both are read back later: lens
        // facing just below, and the path in startRecord.
        mCameraOption = CameraOption.Builder(CameraOption.FACE_FRONT).outPath(filepath).build()
        mVideoView = findViewById(R.id.preview_view)
        mVideoView?.enableTorch(true)
        mVideoView?.captureMode = CameraView.CaptureMode.VIDEO
        mVideoView?.bindToLifecycle(this)
        mVideoView?.cameraLensFacing = if (mCameraOption!!.isFaceFront())
            CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
        //=============switch/cancel/take picture(or video)=================
        mTakeVideoBtn = findViewById(R.id.take_video)
        mSwitchCameraBtn = findViewById(R.id.switch_camera)
        mCancelBtn = findViewById(R.id.video_cancel)
        mCancelBtn2 = findViewById(R.id.video_cancel2)
        mConfirmBtn = findViewById(R.id.video_confirm)
        mPlayBtn = findViewById(R.id.video_play)
        mCounterTv = findViewById(R.id.counter_view)
        record_panel = findViewById(R.id.record_panel)
        play_layout = findViewById(R.id.play_layout)
        video_thumbnail = findViewById(R.id.video_thumbnail)
        mTakeVideoBtn?.isEnabled = true
        mTakeVideoBtn?.setOnClickListener(this)
        mCancelBtn?.setOnClickListener(this)
        mCancelBtn2?.setOnClickListener(this)
        mConfirmBtn?.setOnClickListener(this)
        mPlayBtn?.setOnClickListener(this)
        mSwitchCameraBtn?.setOnClickListener(this)
    }

    /**
     * The Uri goes back in the result Intent's data field, so the caller reads it from there in
     * its activity result.
     */
    private fun finishWithData(uri: Uri) {
        val cameraIntent = Intent()
        cameraIntent.data = uri
        setResult(RESULT_OK, cameraIntent)
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // One button both starts and stops recording, decided by the live isRecording state.
            // mTimeRunnable also lands here through performClick to stop at the limit.
            R.id.take_video -> if (mVideoView!!.isRecording) {
                stopRecord()
            } else {
                startRecord()
            }

            R.id.switch_camera -> {
                // The flash is turned off before the lens is flipped, so the new lens starts
                // without flash.
                mVideoView?.setFlash(ImageCapture.FLASH_MODE_OFF)
                mVideoView?.toggleCamera()
            }
            R.id.video_cancel, R.id.video_cancel2 -> {
                videoFile?.deleteOnExit()
                finish()
            }

            R.id.video_confirm -> finishWithData(Uri.fromFile(videoFile))
            R.id.video_play -> {
                startActivity(Intent(this, IjkVideoActivity::class.java).also {
                    it.putExtra("filepath", filepath)
                })
            }
        }
    }


    /**
     * The button is disabled for 500 ms so a quick double tap cannot start a new recording right
     * after stopping. The counter ends by itself because mTimeRunnable only reschedules while
     * isRecording is true.
     */
    fun stopRecord() {
        mVideoView?.stopRecording()
        mCounterTv?.visibility = View.GONE
        mTakeVideoBtn?.setImageResource(R.drawable.cs_video_start)
        mTakeVideoBtn?.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({ mTakeVideoBtn?.isEnabled = true }, 500)
    }

    fun startRecord() {
        // The CameraOption out path is preferred. CameraUtil.getVideoOutFile is used only when
        // that path is null or empty.
        var outputFilePath: String? = null
        if (mCameraOption != null) {
            outputFilePath = mCameraOption?.getOutPath()
        }
        val videoFile = if (!TextUtils.isEmpty(outputFilePath)) {
            File(outputFilePath)
        } else {
            CameraUtil.getVideoOutFile(this)
        }
        mTakeVideoBtn!!.setImageResource(R.drawable.cs_video_stop)
        mCancelBtn?.visibility = View.GONE
        mSwitchCameraBtn?.visibility = View.GONE
        startTimeCounter()
        mVideoView?.startRecording(
            videoFile,
            mExecutor!!,
            object : VideoCapture.OnVideoSavedCallback {
                // Called once the file is written. The record panel is swapped for the preview
                // layout, and the thumbnail is loaded from filepath.
                override fun onVideoSaved(outputFileResults: File) {
                    this@RecordActivity.videoFile = outputFileResults
                    mTakeVideoBtn?.isEnabled = true
                    Glide.with(this@RecordActivity)
                        .load(filepath)
                        .into(video_thumbnail)
                    record_panel?.visibility = View.GONE
                    play_layout?.visibility = View.VISIBLE
                }

                // Puts the idle controls back (start icon, cancel and switch visible, button
                // enabled) so the user can try again.
                override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                    Toast.makeText(this@RecordActivity, "Video save failed", Toast.LENGTH_SHORT)
                        .show()
                    SLog.e(
                        ("takeVideo failed: message: " + message + ", cause: " + Log.getStackTraceString(
                            cause
                        ))
                    )
                    mCounterTv?.visibility = View.GONE
                    mCancelBtn?.visibility = View.VISIBLE
                    mSwitchCameraBtn?.visibility = View.VISIBLE
                    mTakeVideoBtn?.setImageResource(R.drawable.cs_video_start)
                    mTakeVideoBtn?.isEnabled = true
                    this@RecordActivity.videoFile?.deleteOnExit()
                }
            })
        // Same 500 ms debounce as in stopRecord, applied after recording starts.
        mTakeVideoBtn?.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({ mTakeVideoBtn?.isEnabled = true }, 500)
    }


    /**
     * Stopping on pause ends any recording in progress when the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopRecord()
    }

    /**
     * Runs on the counter view's queue once a second. It increments and shows the elapsed time,
     * and it reschedules only while recording continues. With the default 300, the tick that
     * reaches 301 clicks the take button instead of rescheduling, which stops the recording.
     */
    private val mTimeRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mCounterTv != null) {
                mElapsedSeconds += 1
                mCounterTv!!.text = formatDuration(mElapsedSeconds)
            }
            if (mVideoView!!.isRecording) {
                if (mElapsedSeconds > mMaxVideoDuration && mMaxVideoDuration > 0) {
                    mTakeVideoBtn!!.performClick()
                } else {
                    if (mCounterTv != null) {
                        mCounterTv!!.postDelayed(this, 1000)
                    }
                }
            }
        }
    }

    private fun startTimeCounter() {
        mCounterTv!!.visibility = View.VISIBLE
        // The count resets on every start, and the first tick comes one second later, so the
        // display begins at 00:01.
        mElapsedSeconds = 0
        mCounterTv!!.postDelayed(mTimeRunnable, 1000)
    }

    private fun stopTimeCounter() {
        mCounterTv!!.visibility = View.GONE
        mTakeVideoBtn!!.setImageResource(R.drawable.cs_video_start)
    }

    /**
     * Formats as zero-padded mm:ss. For example, 125 gives minutes 2 and seconds 5, so the result
     * is "02:05". At 100 minutes or more the minutes part grows past two digits.
     */
    fun formatDuration(timeCount: Int): String {
        mStringBuilder!!.delete(0, mStringBuilder!!.length)
        val minutes = timeCount / 60
        val seconds = timeCount % 60
        if (minutes < 10) {
            mStringBuilder?.append("0")
        }
        mStringBuilder?.append(minutes)
        mStringBuilder?.append(":")
        if (seconds < 10) {
            mStringBuilder?.append(0)
        }
        mStringBuilder?.append(seconds)
        return mStringBuilder.toString()
    }

    companion object
}
