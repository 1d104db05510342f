/*
 * Describes one sticker and binds it to a list item: the static image from resPath shows at once,
 * then an animated drawable is fetched in the background and swapped in only if the holder still
 * shows this sticker.
 */
package net.ku.sm.data

import android.net.Uri
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.sm.util.glide.ImgHostUrl

data class Sticker(
    val resPath: Uri?,
    val code: String,
    val text: String = "",
    val apngPath: String? = null,
) {
    fun loadSticker(
        img: ImageView,
        loadApng: Boolean,
        position: Int,
        vh: RecyclerView.ViewHolder,
        getBindData: (Int) -> Sticker?
    ) {
        img.setImageURI(resPath)
        apngPath?.takeIf { it.isNotEmpty() }?.let { path ->
            if (loadApng) {
                // Glide's submit().get() blocks until the drawable is ready, so the fetch runs on
                // the job service and the result is posted back to the view.
                JobManager.service.execute {
                    val drawable = try {
                        Glide.with(img).asDrawable().load(ImgHostUrl(path)).submit()
                            .get()
                    } catch (e: Throwable) {
                        // A failed fetch gives null, which later falls back to the static image.
                        null
                    }
                    img.post {
                        // the holder was rebound to another sticker meanwhile
                        if (vh.adapterPosition != position && path != getBindData(vh.adapterPosition)?.apngPath)
                            return@post
                        try {
                            drawable?.let {
                                Glide.with(img).load(it).into(img)
                            } ?: let {
                                img.setImageURI(resPath)
                            }
                        } catch (e: Throwable) {
                        }
                    }
                }
            }
        }
    }
}
