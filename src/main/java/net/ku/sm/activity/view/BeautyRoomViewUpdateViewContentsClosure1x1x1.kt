/*
 * Acts as a Glide listener for a room bitmap. On success it blurs the bitmap, records its url in
 * SmCache.blurImageMap, and reveals the loading image when the caller is showPreView. Both
 * callbacks return false, so Glide still delivers the result to the target as usual.
 */
package net.ku.sm.activity.view

import android.graphics.Bitmap
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import net.ku.sm.data.SmCache
import net.ku.sm.util.extensions.blur
import net.ku.sm.util.glide.ImgHostUrl

class BeautyRoomViewUpdateViewContentsClosure1x1x1(val url:ImgHostUrl ,val from:String,val view:BeautyRoomView) : RequestListener<Bitmap> {
    /**
     * Returning false leaves the failure to Glide's normal handling.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        return false

    }
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Blur each image only once, remembered by its url
                if (resource != null && (!SmCache.blurImageMap.containsKey(url.url()) || dataSource != DataSource.MEMORY_CACHE)) {
                    // Blurs with radius 23 in place; a null resource is skipped and the url
                    // stays unmarked.
                    resource.blur(23f)
                    // Once the url is stored, a later memory-cache hit for it fails both
                    // conditions and skips the blur; a fresh decode is blurred again.
                    SmCache.blurImageMap = SmCache.blurImageMap.apply { put(url.url(), true) }
                }

                // Only the showPreView caller makes imgRoomLoading visible; any other value of
                // from leaves it unchanged.
                if (from == "showPreView") {
                    view.imgRoomLoading.visibility = View.VISIBLE
                }
                return false
    }
}
