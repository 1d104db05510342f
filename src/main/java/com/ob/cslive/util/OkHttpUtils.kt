package com.ob.cslive.util

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * The SDK's HTTP calls: JSON posts and file downloads over one client.
 */
class OkHttpUtils(context: Context) {

    val mOkHttpClient: OkHttpClient = getOkHttpBilder().build()

    interface OnDownloadListener {
        fun onDownloadSuccess()

        /** progress in percent */
        fun onDownloading(progress: Int)

        fun onDownloadFailed()
    }

    /** Blocks until the answer comes; null when the call fails. */
    fun postSyncJSON(url: String, json: String): Response? {
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody("application/json;charset=utf-8".toMediaType()))
            .build()
        return try {
            mOkHttpClient.newCall(request).execute()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Saves url to path in the background and reports through the listener. */
    fun downloadFile(url: String, path: String, listener: OnDownloadListener) {
        val request = Request.Builder().url(url).build()
        mOkHttpClient.newCall(request).enqueue(DownloadCallback(listener, url, path))
    }

    companion object {
        fun getOkHttpBilder(): OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
    }
}
