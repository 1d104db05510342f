package net.ku.sm.activity.view.beauty

import android.graphics.Bitmap
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import net.ku.sm.data.SmCache
import net.ku.sm.util.extensions.blur
import net.ku.sm.util.glide.ImgHostUrl

class BeautyRoomViewV2UpdateViewClosure1x1 internal constructor(
    private val url: ImgHostUrl, private val from: String, private val roomView: BaseBeautyRoomView
) : RequestListener<Bitmap> {
    /**
     * Returning false lets Glide handle the failure normally.
     */
    override fun onLoadFailed(
        glideException: GlideException?, key: Any?, target: Target<Bitmap>, isFirst: Boolean
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?, key: Any?, target: Target<Bitmap>?,
        dataSource: DataSource?, isFirst: Boolean
    ): Boolean {
        when {
            // A bitmap is blurred unless it is a memory-cache hit of a url already blurred; the map
            // records done urls and is written back so the cache setter sees it.
            resource != null && (!SmCache.blurImageMap.containsKey(url.url()) || dataSource != DataSource.MEMORY_CACHE) -> {
                // Blurs the bitmap with radius 23; a null resource leaves the url unmarked.
                resource.blur(23F)
                val blurImageMap = SmCache.blurImageMap
                blurImageMap[url.url()] = true
                SmCache.blurImageMap = blurImageMap
            }
        }
        when {
            // Only the preview path shows the loading image.
            from == "showPreView" -> roomView.imgRoomLoading.visibility = View.VISIBLE
        }
        // False lets Glide still deliver the bitmap to the target.
        return false
    }
}
