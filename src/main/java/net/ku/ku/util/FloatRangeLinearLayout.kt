/*
 * Shows the items of KuCache's floating icon list as draggable image badges along the bottom of
 * this layout. It rebuilds them only when the cached list differs from the items already shown.
 * notifyViewSetChange cleans each item's contents with checkContentUrl, and addItemView wraps a
 * hidden close image and a CarouselsImageView in a DragFloatRelativeLayout. When a touch is
 * released, checkPositionIsChange runs: it saves a moved position, sends a click to the listener,
 * or hides the item when the close image was touched. Drag state, positions and visibility are
 * written back to KuCache, and imgList mirrors the items that got views.
 */
package net.ku.ku.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.service.data.FloatControlInfo
import net.ku.ku.service.data.FloatControlInfo.Content
import net.ku.ku.service.data.FloatControlInfo.Item
import net.ku.ku.value.Key

class FloatRangeLinearLayout : LinearLayout {

    private var listener: OnFloatRangeListener? = null
    /**
     * Holds only items that passed the visibility, content and image checks, in the order their
     * views were added; checkIsRefresh compares against it and isDragging scans it.
     */
    private val imgList = ArrayList<Item>()
    private val screenWidth = AppApplication.applicationContext.resources.displayMetrics.widthPixels
    /**
     * Set when a click is sent to the listener; nothing in this class sets it back to false, so
     * later clicks are dropped until the owner resets it.
     */
    var isClicking = false
    private val dragSize =
        AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.float_icon_size)
    /**
     * Fraction of the screen width used as the start margin of the first item that has no saved
     * position, e.g. 1080 px wide gives 194 px.
     */
    private val startPercent = 0.18f

    constructor(context: Context) : super(context) {
        // Starts hidden and builds from the cache at once; notifyViewSetChange makes the layout
        // visible only if at least one item view was added.
        visibility = GONE
        notifyViewSetChange()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        visibility = GONE
        notifyViewSetChange()
    }

    @SuppressLint("RtlHardcoded")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        visibility = GONE
        notifyViewSetChange()
    }

    fun setOnCarouselListener(l: OnFloatRangeListener) {
        this.listener = l
    }

    @Synchronized
    fun notifyViewSetChange() {
        val localIconList: ArrayList<FloatControlInfo.Item> =
            KuCache.getInstance().localFloatIconList
        // Returns early when the cache matches imgList, or when the cache is empty, in which case
        // checkIsRefresh has already cleared and hidden the layout.
        if (!checkIsRefresh(localIconList)) return
        clearView()
        localIconList.forEach { item ->
            item.newContent = checkContentUrl(item.content)
            if (item.isVisible && item.newContent.size > 0) addItemView(item)
        }
        visibility = if (imgList.size > 0) VISIBLE else GONE
    }

    private fun clearView() {
        imgList.clear()
        removeAllViews()
    }

    /**
     * Returns true when the sizes differ or any item at the same index is unequal. Since hidden
     * items never enter imgList, a cache holding one always differs in size and triggers a
     * rebuild.
     */
    private fun checkIsRefresh(apiIconList: ArrayList<FloatControlInfo.Item>): Boolean {
        when {
            apiIconList.isEmpty() -> {
                if (imgList.isNotEmpty()) clearView()
                visibility = GONE
                return false
            }

            apiIconList.size != imgList.size -> return true
            else -> {
                apiIconList.forEachIndexed { index, it ->
                    if (it != imgList[index]) return true
                }
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addItemView(item: Item) {
        val dragFloat = DragFloatRelativeLayout(context)
        // The close image stays hidden until getImgSize reports a loaded image.
        var close = createCloseImage(dragFloat, item)
        close.visibility = GONE
        dragFloat.addView(close)
        // 添加图片
        val ci = createCarouselsImage(dragFloat, item, close) ?: return
        dragFloat.addView(ci)
        dragFloat.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            width = dragSize
            height = dragSize
            gravity = Gravity.BOTTOM
            marginStart = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics
            ).toInt()
            // Only the first item without a saved position gets the wider start margin; every
            // other item keeps 15dp.
            if (imgList.size == 0 && item.positionIsEmpty()) marginStart =
                (screenWidth * startPercent).toInt()
        }
        // 追加浮动图片事件
        dragFloat.setOnTouchListener(object : DragFloatRelativeLayout.OnTouchListener {
            override fun onDrag(isDragging: Boolean) {
                // Saving the flag to the cache lets isDragging report an ongoing drag.
                item.isDragging = isDragging
                KuCache.getInstance().updateFloatIconItem(item)
            }

            override fun onActionUp(touchView: View?) {
                checkPositionIsChange(dragFloat, item, touchView)
            }
        })
        // 初始位置定位
        if (!item.positionIsEmpty()) {
            dragFloat.x = item.positionX ?: 0f
            dragFloat.y = item.positionY ?: 0f
        }
        imgList.add(item)
        addView(dragFloat)
    }

    @Synchronized
    private fun checkPositionIsChange(
        dragFloat: DragFloatRelativeLayout,
        item: Item,
        touchView: View?
    ) {
        val x = dragFloat.x
        val y = dragFloat.y
        when {
            // Movement is checked first, so a drag that ends over the image saves the position
            // instead of clicking. A null saved coordinate never equals the float, so the first
            // release always saves.
            x != item.positionX || y != item.positionY -> {
                item.setPosition(x, y)
                KuCache.getInstance().updateFloatIconItem(item)
            }

            touchView is CarouselsImageView -> {
                if (!isClicking) {
                    isClicking = true
                    listener?.onClick(touchView.getCarouseData())
                }
            }

            touchView is AppCompatImageView -> {
                // Marking the item invisible in the cache makes the next notifyViewSetChange skip
                // it; INVISIBLE keeps its space until then.
                item.isVisible = false
                KuCache.getInstance().updateFloatIconItem(item)
                dragFloat.visibility = INVISIBLE
            }
        }
    }

    private fun createCarouselsImage(
        dragFloat: DragFloatRelativeLayout,
        item: Item,
        close: AppCompatImageView,
    ): CarouselsImageView? {
        val ci = CarouselsImageView(dragFloat.context)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The item whose id matches Key.LineFloatId aligns to the left edge; others are centered.
        params.addRule(if (item.id == Key.LineFloatId.toString()) RelativeLayout.ALIGN_LEFT else RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        ci.layoutParams = params
        ci.isClickable = true
        if (ci.notifyImageSetChange(toCarouselList(item), false) != 1) return null
        ci.setOnCarouselListener(object : CarouselsImageView.OnCarouselListener {
            override fun getImgSize(h: Int, w: Int) {
                dragFloat.layoutParams.apply {
                    // Grows the wrapper past the image size, by 15dp in width and 10dp in height,
                    // to leave room for the close image.
                    width = w + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics
                    ).toInt()
                    height = h + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics
                    ).toInt()
                }
                setPosition(dragFloat, item)
                close.visibility = VISIBLE
            }

            override fun loadImgFail() {
                // GONE here, unlike the close path, removes the wrapper's space immediately.
                item.isVisible = false
                KuCache.getInstance().updateFloatIconItem(item)
                dragFloat.visibility = View.GONE
            }
        })
        return ci
    }

    private fun setPosition(dragFloat: DragFloatRelativeLayout, item: Item) {
        if (!item.positionIsEmpty()) {
            // Posting defers the move until after the layout pass, which would otherwise override
            // x and y.
            dragFloat.post {
                dragFloat.x = item.positionX ?: 0f
                dragFloat.y = item.positionY ?: 0f
            }
        } else {
            dragFloat.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself, so the position laid out by margins and gravity
                    // is recorded only once and later loads take the saved path.
                    dragFloat.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    item.setPosition(dragFloat.x, dragFloat.y)
                    KuCache.getInstance().updateFloatIconItem(item)
                }
            })
        }
    }

    /**
     * Reads newContent, so it gives an empty list unless checkContentUrl has filled it first.
     */
    private fun toCarouselList(item: Item): ArrayList<CarouselItem> {
        val items = ArrayList<CarouselItem>()
        item.newContent.forEach {
            val carouselItem = CarouselItem(
                it.iconUrl,
                it.compaignUrl,
                it.showTopBar,
                it.showFooterBar,
                it.isOpenOutSide
            )
            items.add(carouselItem)
        }
        return items
    }

    private fun createCloseImage(
        dragFloat: DragFloatRelativeLayout, f: Item
    ): AppCompatImageView {
        val close = AppCompatImageView(dragFloat.context)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The Key.LineFloatId item uses its own icon and a dimension-sized close image; others use
        // a fixed 20dp square.
        if (f.id == Key.LineFloatId.toString()) {
            close.setImageResource(R.drawable.ic_btn_line_close)
            params.width =
                AppApplication.applicationContext.resources
                    .getDimensionPixelSize(R.dimen.btn_Line_close_background_size)
            params.height =
                AppApplication.applicationContext.resources
                    .getDimensionPixelSize(R.dimen.btn_Line_close_background_size)
        } else {
            close.setImageResource(R.drawable.btn_float_close)
            params.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
            ).toInt()
            params.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
            ).toInt()
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        close.layoutParams = params
        close.isClickable = true
        return close
    }

    /**
     * Drops entries whose cleaned icon URL is empty. The first GIF stops the scan and is returned
     * alone, discarding earlier entries; for example, [a.png, b.gif, c.png] gives [b.gif].
     */
    private fun checkContentUrl(contents: ArrayList<Content>): ArrayList<Content> {
        if (contents.isEmpty()) return ArrayList()
        val newContents = ArrayList<Content>()
        contents.forEach {
            val iconUrl = KuRegexUtil.checkUrlReplaceSpString(it.iconUrl, true)
            if (iconUrl.isNotEmpty()) {
                val compaignUrl = KuRegexUtil.checkUrlReplaceSpString(it.compaignUrl, false)
                if (iconUrl.endsWith(".gif")) {
                    return arrayListOf(
                        Content(
                            iconUrl,
                            compaignUrl,
                            it.showTopBar,
                            it.showFooterBar,
                            it.isOpenOutSide
                        )
                    )
                } else newContents.add(
                    Content(
                        iconUrl,
                        compaignUrl,
                        it.showTopBar,
                        it.showFooterBar,
                        it.isOpenOutSide
                    )
                )
            }
        }
        return newContents
    }

    /**
     * True while any shown item carries the drag flag set by onDrag.
     */
    fun isDragging(): Boolean {
        imgList.forEach { if (it.isDragging) return true }
        return false
    }

    interface OnFloatRangeListener {
        /**
         * This class never passes isLineBtn, so its clicks always arrive with false.
         */
        fun onClick(data: CarouselItem, isLineBtn: Boolean = false)
    }
}
