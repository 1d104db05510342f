/*
 * Uploads a stored crash log to the AddLog endpoint as an Error entry, stamped with the current
 * month, day, hour and minute. The JSON is posted through the activity's okHttpUtils helper.
 */
package com.ob.cslive.base

import android.util.Log

import com.google.gson.Gson
import com.ob.cslive.R
import com.ob.cslive.model.AddLog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope

internal class MActivitySendCrashLogClosure(
    private val crashLog: String,
    private val activity: MActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val datetimeFormatter = SimpleDateFormat("MM/dd HH:mm", Locale.TAIWAN)
            val addLog = AddLog(
                EventTime = datetimeFormatter.format(Date()),
                Msg = crashLog,
                Type = LogType.Error
            )
            val strAddLog = Gson().toJson(addLog)
            Log.i(activity.TAG,"AddLog request:$strAddLog")
            val apiURL = MActivity.apiDomain + activity.getString(R.string.cs_api_AddLog)
            val response = activity.okHttpUtils.postSyncJSON(apiURL, strAddLog)
            // A null response leaves statusCode null, which fails the 200 check below.
            val statusCode: Int? = response?.code
            Log.i(activity.TAG,"AddLog response code:$statusCode")
            if (statusCode == 200) {
                // The stored crash log is cleared only after a 200 reply, so after a failed upload
                // it stays in storage.
                activity.tinydb?.remove("CRASH_LOG")
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }
}
