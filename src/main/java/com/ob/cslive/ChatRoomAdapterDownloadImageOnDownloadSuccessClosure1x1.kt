/*
 * Runs after an image download succeeds. It reads the saved file's pixel size without decoding the
 * bitmap, then scales that size. Unless the shared hasLoadFile flag is already true, it marks the
 * record successful, refreshes the list, loads the file into the view at the scaled size and
 * scrolls to the record.
 */
package com.ob.cslive

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ob.cslive.model.azChatRoomRecord
import java.io.File
import java.util.concurrent.atomic.AtomicReference

internal class ChatRoomAdapterDownloadImageOnDownloadSuccessClosure1x1(
    private val imageFile: File,
    private val adapter: ChatRoomAdapter,
    private val item: azChatRoomRecord,
    private val hasLoadFile: AtomicReference<Boolean?>,
    private val imageView: ImageView
) : (Context) -> Unit {
    override fun invoke(it: Context) {
        var imageWidth: Int
        var imageHeight: Int
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, so no bitmap
        // memory is allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)
        imageHeight = options.outHeight
        imageWidth = options.outWidth
        Log.v(adapter.TAG, "imageHeight=$imageHeight")
        Log.v(adapter.TAG, "imageWidth=$imageWidth")
        // Images wider or taller than 1200 are halved, e.g. 1600×900 becomes 800×450; shorter ones
        // are scaled up to the minimum height keeping the aspect ratio, e.g. if getPx(50) were
        // 100, 60×40 would become 150×100.
        if (imageHeight > 1200 || imageWidth > 1200) {
            imageHeight /= 2
            imageWidth /= 2
        } else if (imageHeight < adapter.getPx(50)) {
            val ratio: Float = adapter.getPx(50) / imageHeight.toFloat()
            imageHeight = adapter.getPx(50)
            imageWidth = (imageWidth * ratio).toInt()
        }
        item.isDownloading = false
        if (hasLoadFile.get() != true) {
            item.IsSuccess = true
            adapter.notifyDataSetChanged()
            Glide.with(adapter.mContext!!)
                .load(imageFile)
                .centerCrop()
                .placeholder(R.drawable.cs_upload_icon_imgloading)
                .override(imageWidth, imageHeight)
                .error(R.drawable.cs_upload_icon_imgoff)
                .into(imageView)
            adapter.scrollToBottom(item)
        }
        Log.v(adapter.TAG, "imageFile.length()=${imageFile.length()}")
    }
}
