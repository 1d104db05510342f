package net.ku.sm.activity

import android.graphics.Bitmap

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import net.ku.sm.R
import net.ku.sm.data.SmCache
import net.ku.sm.util.extensions.blur
import net.ku.sm.util.glide.ImgHostUrl

class LiveActivityShowAndHideBeautyPreViewClosure1x1 internal constructor(
    private val url: ImgHostUrl,
    private val activity: LiveActivity
) : RequestListener<Bitmap> {

    /**
     * Blurs the loaded bitmap unless it is already blurred, then puts a black background behind the
     * first-load view.
     */
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        //確定是否有模糊
        if (resource != null && (!SmCache.blurImageMap.containsKey(url.url()) || dataSource != DataSource.MEMORY_CACHE)) {
            // Only a memory-cache hit of a URL already blurred is skipped; a null resource leaves
            // the URL unmarked.
            resource.blur(23f)
            // The map is read, changed and assigned back so the SmCache setter runs with the new
            // entry.
            val blurImageMap = SmCache.blurImageMap
            blurImageMap[url.url()] = true
            SmCache.blurImageMap = blurImageMap
        }
        activity.ivFirstLoad.setBackgroundColor(ContextCompat.getColor(activity, R.color.sm_color_black))
        // Returning false lets Glide go on and deliver the resource to its target.
        return false
    }

    /**
     * Returning false leaves failure handling to Glide's normal path.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        //do nothing
        return false
    }
}
