package net.ku.ku.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import net.ku.ku.value.Constant

/**
 * Shows the images of a list of CarouselItem in turn, one every interval; the item shown is the
 * one a click opens (getCarouseData).
 */
class CarouselsImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface OnCarouselListener {
        /** Size (px) of an image once loaded, for a view that takes the image's own size. */
        fun getImgSize(h: Int, w: Int)

        fun loadImgFail()
    }

    private var items: List<CarouselItem> = emptyList()
    private var index = 0
    private var interval = DEFAULT_INTERVAL
    private var isFixedSize = false
    private var listener: OnCarouselListener? = null
    private val showNext = Runnable {
        if (items.size > 1) {
            index = (index + 1) % items.size
            load(items[index])
            scheduleNext()
        }
    }

    fun setOnCarouselListener(listener: OnCarouselListener) {
        this.listener = listener
    }

    fun setClick(isClick: Boolean) {
        isClickable = isClick
        isFocusable = isClick
    }

    fun getCarouseData(): CarouselItem = items[index]

    /**
     * Shows list from its first item: returns 1 when it has images (turning every interval ms when
     * there are several), else 0 with defaultRes shown, or -1 when there is no default either.
     * isFixedSize keeps the view's own size; otherwise the listener gets each image's size.
     */
    fun notifyImageSetChange(
        list: List<CarouselItem>,
        isFixedSize: Boolean,
        @DrawableRes defaultRes: Int = 0,
        interval: Long = DEFAULT_INTERVAL
    ): Int {
        removeCallbacks(showNext)
        this.isFixedSize = isFixedSize
        this.interval = interval
        items = list.filter { it.iconUrl.isNotEmpty() }
        index = 0
        if (items.isEmpty()) {
            if (defaultRes == 0) return -1
            setImageResource(defaultRes)
            return 0
        }
        load(items[0])
        scheduleNext()
        return 1
    }

    private fun scheduleNext() {
        if (items.size > 1 && isAttachedToWindow) {
            postDelayed(showNext, interval)
        }
    }

    private fun load(item: CarouselItem) {
        Glide.with(this)
            .load(item.iconUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Constant.LOGGER.warn("CarouselsImageView load {} failed:{}", item.iconUrl, e?.message)
                    listener?.loadImgFail()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (!isFixedSize && resource != null) {
                        listener?.getImgSize(resource.intrinsicHeight, resource.intrinsicWidth)
                    }
                    return false
                }
            })
            .into(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(showNext)
        scheduleNext()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(showNext)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val DEFAULT_INTERVAL = 3000L
    }
}
