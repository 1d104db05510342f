/*
 * Sends one log entry to the server's AddLog endpoint when it is invoked as a suspend block. The
 * message gets the device info and the logged-in user ID put in front of it. It is then wrapped in
 * an AddLog with the current time and the given type, turned into JSON and posted with a blocking
 * call through the shared log client.
 */
package com.ob.cslive.base

import android.util.Log

import com.google.gson.Gson
import com.ob.cslive.model.AddLog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

internal class MActivityCompanionSendLogClosure(
    private val msg: String,
    private val type: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no login data the user ID part becomes an empty "[UserID:]" tag.
        val logMessage = MActivity.getDeviceInfo() + " [UserID:" + (MActivity.csLiveLoginData?.userID ?: "") + "] " + msg
        try {
            val datetimeFormatter = SimpleDateFormat("MM/dd HH:mm", Locale.TAIWAN)
            val addLog = AddLog(EventTime = datetimeFormatter.format(Date()), Msg = logMessage, Type = type)
            val strAddLog = Gson().toJson(addLog)
            Log.i("AddLog", "AddLog request:$strAddLog")
            val apiURL = MActivity.apiDomain + "/api/v1/Log/AddLog"
            val body = RequestBody.create("application/json;charset=utf-8".toMediaTypeOrNull(), strAddLog)
            val request = Request.Builder()
                .url(apiURL)
                .post(body)
                .build()

            // The call blocks until the reply arrives. The status code is only logged, and any
            // exception is printed and dropped.
            val response = MActivity.logClient.newCall(request).execute()
            val statusCode: Int = response.code
            Log.i("AddLog", "AddLog response code:$statusCode")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
