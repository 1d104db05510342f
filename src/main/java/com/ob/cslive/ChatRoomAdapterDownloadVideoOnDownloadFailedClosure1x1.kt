/*
 * Handles a failed video download: clears the record's downloading flag, shows the image-off icon
 * in the thumbnail view at a square size of getPx(120), and removes the file name from the
 * download list.
 */
package com.ob.cslive

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ob.cslive.model.azChatRoomRecord
import java.io.File

internal class ChatRoomAdapterDownloadVideoOnDownloadFailedClosure1x1(
    private val item: azChatRoomRecord,
    private val adapter: ChatRoomAdapter,
    private val imageView: ImageView,
    private val videoFile: File
) : (Context) -> Unit {
    override fun invoke(it: Context) {
        item.isDownloading = false
        Glide.with(adapter.mContext!!)
            .load(R.drawable.cs_upload_icon_imgoff)
            .override(adapter.getPx(120), adapter.getPx(120))
            .error(R.drawable.cs_upload_icon_imgoff)
            .into(imageView)
        adapter.downloadList.remove(videoFile.name)
    }
}
