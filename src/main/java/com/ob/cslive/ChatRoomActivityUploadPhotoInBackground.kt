/*
 * Compresses a picture, posts it as a multipart form to the file-upload API, and reports the
 * outcome on the chat screen. Results leave the try block through Ref holders and are then applied
 * on the main dispatcher. When the server answered 200, the compressed file and the returned file
 * name and path go to SendPhotoMessage. Otherwise the record with the matching responseID is
 * marked as failed and the list adapter is refreshed.
 */
package com.ob.cslive

import android.util.Log

import com.google.gson.Gson
import com.ob.cslive.base.MActivity
import com.ob.cslive.base.SLog
import com.ob.cslive.model.UploadResponse

import id.zelory.compressor.Compressor

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

internal suspend fun ChatRoomActivity.uploadPhotoInBackground(file: File, responseID: String) {
    val uploadResponse = Ref.ObjectRef<UploadResponse?>()
    val isSuccess = Ref.BooleanRef()
    val compressedFile = Ref.ObjectRef<File>()
    // The holder starts with the original file, so if compression throws it still refers to that
    // file.
    compressedFile.element = file
    // Stays 0 in the failure log when the exception comes before compression finishes.
    var fileLength = 0L
    try {
        val originFileLength = file.length()
        compressedFile.element = Compressor.compress(this@uploadPhotoInBackground, file)
        fileLength = compressedFile.element!!.length()
        Log.i(TAG, "size origin:$originFileLength , compressed:$fileLength")
        Log.v(TAG, "compressedFile path=" + compressedFile.element!!.absolutePath)
        val MEDIA_TYPE_MARKDOWN: MediaType? = "image/*".toMediaTypeOrNull()
        // A new client is built for each upload, with 30-second connect, write and read timeouts.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).build()
        val url: String =
            (MActivity.apiDomain + getString(R.string.cs_api_FileUpload))
        // The form part is named "file" and carries the original file name, but its content is the
        // compressed file.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                file.name,
                RequestBody.create(MEDIA_TYPE_MARKDOWN, compressedFile.element)
            )
            .build()
        val request = Request.Builder().url(url).method("POST", requestBody).build()
        // execute() is synchronous, so the thread running this coroutine is blocked until the
        // response arrives or a timeout fires.
        val response = client.newCall(request).execute()
        val responseStr: String = response.body!!.string()
        Log.v(TAG, "UploadPhoto responseStr=$responseStr")
        // Only status 200 counts as success; any other code, including other 2xx codes, takes the
        // failure path.
        if (response.code == 200) {
            isSuccess.element = true
        } else {
            SLog.e("UploadPhoto failed: code=" + response.code + ", responseStr=" + responseStr + ", fileLength:" + fileLength + ", apiDomain=" + MActivity.apiDomain);
        }
        // The body is parsed for both outcomes, but only its data fileName and filePath are used
        // later.
        uploadResponse.element = Gson().fromJson(responseStr, UploadResponse::class.java)
        Log.v(TAG, "UploadPhoto FileName=" + uploadResponse.element!!.data?.fileName)
        Log.v(TAG, "UploadPhoto FilePath=" + uploadResponse.element!!.data?.filePath)
    } catch (e: Exception) {
        e.printStackTrace()
        SLog.e("UploadPhoto failed: fileLength:$fileLength, apiDomain=" + MActivity.apiDomain + ", exception=" + Log.getStackTraceString(
            e
        ));
    }
    // UI state and the adapter are touched only after switching to the main dispatcher.
    withContext(Dispatchers.Main) {
        if (isSuccess.element) {
            SendPhotoMessage(
                responseID,
                compressedFile.element,
                uploadResponse.element?.data?.fileName,
                uploadResponse.element?.data?.filePath
            )
        } else {
            val responseRecord =
                msgCurrentArrayList.single { it.responseID == responseID }
            responseRecord.apply {
                this.isSuccess = false
                this.isDownloading = false
                this.chatMessage = getString(R.string.cs_picture_upload_fail)
            }
            mChatListAdapter.notifyDataSetChanged()
        }
    }
}
