/*
 * Runs as a WorkManager job that posts one log entry as JSON to the AddLog endpoint under
 * MActivity.apiDomain. The entry comes from the input data written by SLog.addLogWork. doWork maps
 * the result of sendLog to success or retry, and returns failure once the attempt limit is passed.
 */
package com.ob.cslive.base

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.ob.cslive.model.AddLog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

class SendLogWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private val TAG = SendLogWorker::class.java.simpleName
    fun getTAG() = TAG

    override fun doWork(): Result {
        // runAttemptCount starts at 0, so sends happen on runs 0 through 3, and the fifth run
        // gives up without sending.
        if (runAttemptCount > 3)
            return Result.failure()

        val currentTime: String? = inputData.getString("EventTime")
        val msg: String? = inputData.getString("Msg")
        val type: String? = inputData.getString("Type")

        // Missing keys become empty strings, and a missing type falls back to LogType.Info.
        return if (sendLog(currentTime?:"", msg?:"", type?: LogType.Info)) {
            Result.success()
        } else
            Result.retry()
    }

    /** 注意： 這裡不可以用 SLog 記Log，不然會造成無限迴圈 */
    fun sendLog(currentTime:String, msg: String, type: String): Boolean {
        Log.i(TAG, "sendLog-----")

        val deviceInfo = MActivity.getDeviceInfo()
        val userID = MActivity.csLiveLoginData?.userID ?: ""
        val name = MActivity.csLiveLoginData?.realName ?: ""

        // The message is prefixed with device info and the logged-in user. Without login data,
        // both fields are empty, giving for example "<device> [UserID: , Name: ] text".
        val finalMsg = deviceInfo + " [UserID: " + userID + ", Name: " + name + "] " + msg

        try {
            val log = AddLog(EventTime = currentTime, Msg = finalMsg, Type = type)
            val jsonData = Gson().toJson(log)
            Log.i(TAG, "AddLog request:" + jsonData)
            val url = MActivity.apiDomain + "/api/v1/Log/AddLog"
            val requestBody = RequestBody.create("application/json;charset=utf-8".toMediaTypeOrNull(), jsonData)
            val request: Request = okhttp3.Request.Builder()
                .url(url)
                .post(requestBody)
                .build()
            val response = MActivity.logClient.newCall(request).execute()
            Log.i(TAG, "AddLog response code:" + (response?.code))
            // Only status 200 counts as sent. Any other code, or an exception such as a failed
            // connection, returns false, and doWork then asks for a retry.
            if (response?.code == 200) {
                return true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

}
