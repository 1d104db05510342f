/*
 * Streams an OkHttp response body into the file at filePath, reporting integer progress
 * percentages, then success or failure, to the listener. onResponse creates missing parent
 * folders, removes any existing file, copies in 4096-byte chunks and flushes, while transport
 * errors arrive in onFailure instead.
 */
package com.ob.cslive.util

import android.util.Log
import com.ob.cslive.base.SLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Download callback
 */
class DownloadCallback(private val listener: OkHttpUtils.OnDownloadListener,
                       private val url: String,
                       private val filePath: String
) : Callback {


    /**
     * Reports the failure to the listener and logs the url with the full stack trace.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        listener.onDownloadFailed()
        SLog.e("downloadFile failed: url=$url , error=${Log.getStackTraceString(e)}")
    }

    /**
     * A missing body fails the non-null assertion, lands in the catch and is reported as a failed
     * download.
     */
    override fun onResponse(call: Call, response: Response) {
        var input: InputStream? = null
        var out: FileOutputStream? = null
        val buff = ByteArray(4096)
        var len: Int
        var currentLen: Long = 0

        try {
            input = response.body!!.byteStream()
            val fileLen = response.body!!.contentLength()

            val file = File(filePath)
            val dir = File(file.parent)

            if (!dir.exists()){
                dir.mkdirs()
            }

            if (file.exists()){
                file.delete()
            }

            out = FileOutputStream(file)

            while (true) {
                len= input.read(buff)
                if (len == -1) break
                out.write(buff, 0, len)

                currentLen += len
                // Percent of contentLength received so far, truncated, so 2048 of 8192 bytes gives
                // 25.
                val progess = (currentLen * 1.0f / fileLen * 100).toInt()
                Log.d("progress","download progress:$progess")
                listener.onDownloading(progess)

            }

            out.flush()
            listener.onDownloadSuccess()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onDownloadFailed()
            SLog.e("downloadFile failed: url=$url , error=${Log.getStackTraceString(e)}")
        } finally {
            // Each close has its own try, so an error closing input still lets out be closed.
            try {
                input?.close()
            } catch (e: IOException) {
            }
            try {
                out?.close()
            } catch (e: IOException) {
            }
        }

    }
}
