/*
 * Handles a failed image download by letting Glide load the image directly from its URL into the
 * view as a 200×200 centre-cropped thumbnail, then removing the file name from the download list.
 */
package com.ob.cslive

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.File

internal class ChatRoomAdapterDownloadImageOnDownloadFailedClosure1x1(
    private val adapter: ChatRoomAdapter,
    private val url: String,
    private val imageView: ImageView,
    private val imageFile: File
) : (Context) -> Unit {
    override fun invoke(it: Context) {
        Glide.with(adapter.mContext!!)
            .load(url)
            .centerCrop()
            .placeholder(R.drawable.cs_upload_icon_imgloading)
            .override(200, 200)
            .error(R.drawable.cs_upload_icon_imgoff)
            .into(imageView)
        adapter.downloadList.remove(imageFile.name)
    }
}
