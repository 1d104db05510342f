/*
 * Tracks one video compression run, updating the activity's progress bar and, once the run
 * finishes, dismissing the dialog and adding an upload message for the destination file. The
 * shared time reference holds the start timestamp after onStart, and onSuccess overwrites it with
 * the elapsed milliseconds, so onStart must run first. The shared log reference collects text that
 * is written to SLog. On failure, a source of 50 MB or less is copied uncompressed and uploaded
 * anyway.
 */
package com.ob.cslive

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Log

import com.ob.cslive.base.SLog
import com.ob.cslive.lightcompressorlibrary.CompressionListener
import com.ob.cslive.util.FileUtils
import com.ob.cslive.util.getFileSize

import java.io.File
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatRoomActivityProcessVideoClosure1x1x1x2 internal constructor(
    private val activity: ChatRoomActivity,
    private val time: AtomicReference<Long?>,
    private val desFile: File,
    private val log: AtomicReference<String?>,
    private val responseID: String,
    private val uri: Uri
) : CompressionListener {
    override fun onProgress(percent: Float) {
        // Update the progress bar only on whole multiples of 5 percent
        if (percent <= 100f && percent.toInt() % 5 == 0) {
            activity.runOnUiThread {
                activity.compressProgressbar?.progress = percent.toInt()
            }
        }
    }

    override fun onStart() {
        time.set(System.currentTimeMillis())
    }

    override fun onSuccess() {
        val size = getFileSize(file = desFile.length())
        // Replaces the start timestamp with the elapsed time. A missing start counts as 0, so the
        // result is the raw current time.
        time.set(System.currentTimeMillis() - (time.get() ?: 0L))
        val duration = DateUtils.formatElapsedTime((time.get() ?: 0L) / 1000)
        Log.d(activity.TAG,"Size after compression: $size, Duration: $duration")
        log.set(log.get() + "Size after compression: $size, Duration: $duration")
        SLog.i("videoCompress： ${log.get()}")

        // Posts to the calling thread's looper after 50 ms. If that thread has no looper, the
        // dialog stays open and no upload message is added.
        Looper.myLooper()?.let {
            Handler(it).postDelayed({
                activity.compressDialog?.dismiss()
                activity.addUploadVideoMsg(responseID, desFile)
            }, 50L)
        }
    }

    override fun onFailure(failureMessage: String) {
        Log.w(activity.TAG, "影片壓縮失敗：$failureMessage")
        log.set(log.get() + " 影片壓縮失敗：$failureMessage, ")
        val fileSize = FileUtils.getSizeFromUri(activity.mContext, uri)
        // Files over 50 MB are rejected; smaller ones are uploaded uncompressed
        if (fileSize > 0 && (fileSize / (1024 * 1024) > 50L)) {
            activity.compressDialog?.dismiss()
            activity.showOverLimitDialog()
            SLog.w("videoUploadFail： ${log.get()}")
        } else {
            // The copy runs in a background coroutine, and only the dialog and upload steps switch
            // back to Main.
            GlobalScope.launch {
                activity.copyUriToFile(uri, desFile)
                log.set(log.get() + "size: ${getFileSize(file = desFile.length())}, ")
                SLog.w("videoUpload2： ${log.get()}")
                withContext(Dispatchers.Main) {
                    activity.compressDialog?.dismiss()
                    activity.addUploadVideoMsg(responseID, desFile)
                }
            }
        }
    }

    override fun onCancelled() {
        Log.wtf(activity.TAG, "compression has been cancelled")
        activity.compressDialog?.dismiss()
        // Re-enables the video upload control and redraws the whole list.
        activity.mChatListAdapter.isUploadVideoCanClick = true
        activity.mChatListAdapter.notifyDataSetChanged()
    }
}
