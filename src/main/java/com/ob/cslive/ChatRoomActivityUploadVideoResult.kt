/*
 * Applies the result of a video upload to the chat screen, using flags and a response its caller
 * collected in Ref holders. On success it sends the video as a message and may hide the video
 * button. On failure it marks the pending record as failed. Both branches re-enable video-upload
 * clicks and refresh the list.
 */
package com.ob.cslive

import android.util.Log
import android.view.View

import com.ob.cslive.base.MActivity
import com.ob.cslive.base.SLog
import com.ob.cslive.model.UploadResponse

import java.io.File

import kotlin.jvm.internal.Ref

internal suspend fun ChatRoomActivity.uploadVideoResult(
    isSuccess: Ref.BooleanRef,
    responseID: String,
    compressedFile:File,
    uploadResponse:Ref.ObjectRef<UploadResponse?>,
    isAdditionalVideo:Ref.BooleanRef
){
    if (isSuccess.element) {
        SendPhotoMessage(
            responseID,
            compressedFile,
            uploadResponse.element?.data?.fileName,
            uploadResponse.element?.data?.filePath,
            19,
            isAdditionalVideo = isAdditionalVideo.element
        )
        mChatListAdapter.isUploadVideoCanClick = true
        mChatListAdapter.notifyDataSetChanged()
        //加到訊息後就要檢查是否到達上限
        Log.v(TAG, "UploadCount=" + MActivity.uploadCount + " ,UploadVideoLimit=" + MActivity.uploadVideoLimit)
        // Example: uploadCount 3 with uploadVideoLimit 3 hides img_video.
        if (MActivity.uploadCount >= MActivity.uploadVideoLimit)
            img_video.visibility = View.GONE
        SLog.i("UploadVideo success: FilePath=" + uploadResponse.element?.data?.filePath + ", FileName=" + uploadResponse.element?.data?.fileName);
    } else {
        // single() throws unless exactly one record has this responseID.
        val responseRecord = msgCurrentArrayList.single { it.responseID == responseID }
        responseRecord.apply {
            this.isSuccess = false
            this.isDownloading = false
            this.chatMessage = getString(R.string.cs_video_upload_fail)
        }

        mChatListAdapter.isUploadVideoCanClick = true
        mChatListAdapter.notifyDataSetChanged()
    }
}
