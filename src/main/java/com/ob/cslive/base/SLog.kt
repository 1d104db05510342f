/*
 * Sends each message to three outputs: Android logcat under the SLog tag, a WorkManager job that
 * uploads it through SendLogWorker, and an SLF4J logger. The i, w and e methods differ only in the
 * level and type string they pass on. addLogWork packs the time, text and type into the job's
 * input data.
 */
package com.ob.cslive.base

import android.annotation.SuppressLint
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory

object SLog {
    private val logger = LoggerFactory.getLogger(SLog::class.java)
    private val TAG = SLog::class.java.simpleName

    fun getTAG() = TAG

    fun i(msg: String) {
        Log.i(TAG, msg)
        addLogWork(msg, LogType.Info)
        logger.info(msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
        addLogWork(msg, LogType.Warn)
        logger.warn(msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
        addLogWork(msg, LogType.Error)
        logger.error(msg)
    }

    /**
     * Each call enqueues its own one-time job, so every logged line becomes a separate upload and
     * network request.
     */
    fun addLogWork(msg:String, type: String) {
        @SuppressLint("SimpleDateFormat")
        val sdf = SimpleDateFormat("MM/dd HH:mm", Locale.TAIWAN)
        val currentTime = sdf.format(Date())
        val data = Data.Builder().also {
            it.putString("EventTime", currentTime)
            it.putString("Msg", msg)
            it.putString("Type", type)
        }.build()

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val sendLogWorkerRequest =
            OneTimeWorkRequest.Builder(
                SendLogWorker::class.java
            ).also {
                it.setConstraints(constraints)
                it.setInputData(data)
                // The job waits 3 seconds and then runs only on a connected network; after each
                // retry, the wait grows linearly from 30 seconds.
                it.setInitialDelay(3, TimeUnit.SECONDS)
                it.setBackoffCriteria(BackoffPolicy.LINEAR,30, TimeUnit.SECONDS)
            }.build()

        WorkManager.getInstance().enqueue(sendLogWorkerRequest)
    }
}
