/*
 * Shows photos in a horizontal pager, with the date, like count and text of the photo on screen,
 * plus arrows, a like button and a like heart. dataList feeds the pager's adapter. updateDataList,
 * setCurrentItem and the page-change callback each set selectData and redraw the info through
 * setView. The like button changes the selected item in place, then tells the listener set by
 * setListener. Arrows and the heart fade in and out through alpha animations.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import net.ku.sm.R
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.extensions.toPxInt
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.glide.ImgHostUrl

/**
 * The photo viewer of a beauty's introduction: the photos in a pager with their date, likes and
 * text. A tap shows or hides the arrows, a double tap likes the photo.
 */
class PhotoInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface PhotoInfoListener {
        fun addPhotoLike(data: WsData.PhotoData)
        fun delPhotoLike(data: WsData.PhotoData)
    }

    val photoViewPager by lazy(PhotoInfoViewPhotoViewPagerClosure2(this))
    val imgClose by lazy(PhotoInfoViewImgCloseClosure2(this))
    val imgLike by lazy(PhotoInfoViewImgLikeClosure2(this))
    val imgPre by lazy(PhotoInfoViewImgPreClosure2(this))
    val imgNext by lazy(PhotoInfoViewImgNextClosure2(this))
    val imgShowLike by lazy(PhotoInfoViewImgShowLikeClosure2(this))
    val tvLike by lazy(PhotoInfoViewTvLikeClosure2(this))
    val tvDate by lazy(PhotoInfoViewTvDateClosure2(this))
    val tvContent by lazy(PhotoInfoViewTvContentClosure2(this))
    val tvContentMore by lazy(PhotoInfoViewTvContentMoreClosure2(this))
    val tvContentMask by lazy(PhotoInfoViewTvContentMaskClosure2(this))
    val spaceTvContentMaxHeight by lazy(PhotoInfoViewSpaceTvContentMaxHeightClosure2(this))

    /**
     * Read by the adapter and the page callback alike. updateDataList replaces its contents in
     * place, so the list object itself never changes.
     */
    val dataList = mutableListOf<WsData.PhotoData>()
    /**
     * The photo whose info is on screen. It stays null while the pager's position has no item, for
     * example on an empty list.
     */
    var selectData: WsData.PhotoData? = null
        private set
    val g = GestureDetector(context, PhotoInfoViewGClosure(this))
    val tvContentLineHeight = 20.toPxInt()
    /**
     * setView resets the text to this many lines for each photo. The More button then expands it
     * to Int.MAX_VALUE.
     */
    val collapseMaxLines = 3

    private var listener: PhotoInfoListener? = null
    private val photoAdapter = PhotoAdapter()

    init {
        // Must run before any lazy view above is first read, since they come from this layout.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_photo_info_view, this)
        isClickable = true
        photoViewPager.adapter = photoAdapter
        photoViewPager.addItemDecoration(PhotoInfoItemDecoration())
        photoViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // getOrNull keeps an out-of-range position from throwing; selectData becomes null
                // and the info is left as it was.
                selectData = dataList.getOrNull(position)?.also { setView(it) }
                // Visible arrows are put back at full alpha at once, since showArrow(false) runs
                // with a duration of 0.
                if (imgPre.visibility == View.VISIBLE || imgNext.visibility == View.VISIBLE) showArrow(false)
            }
        })
        // Only hides the viewer; the list and selection are kept for when it is shown again.
        imgClose.setOnClickListener { visibility = View.GONE }
        // ViewPager2 keeps the new index within the pages, so this does nothing on the first
        // photo.
        imgPre.setOnClickListener { photoViewPager.currentItem = photoViewPager.currentItem - 1 }
        imgNext.setOnClickListener { photoViewPager.currentItem = photoViewPager.currentItem + 1 }
        imgPre.touchChangeSetting(PhotoInfoViewSetViewClosure3x2(imgPre), PhotoInfoViewSetViewClosure3x3(imgPre))
        imgNext.touchChangeSetting(PhotoInfoViewSetViewClosure4x2(imgNext), PhotoInfoViewSetViewClosure4x3(imgNext))
        // Updates the shared item before calling the listener, so the listener gets the new
        // values. For example, with isLike 0 and lc 5 the listener's addPhotoLike receives isLike
        // 1 and lc 6.
        imgLike.setOnClickListener {
            val data = selectData ?: return@setOnClickListener
            if (data.isLike == 0) {
                data.isLike = 1
                data.lc++
                listener?.addPhotoLike(data)
            } else {
                data.isLike = 0
                data.lc--
                listener?.delPhotoLike(data)
            }
            setLike(data)
        }
        // Expands the text fully; the next setView collapses it again.
        tvContentMore.setOnClickListener {
            tvContent.maxLines = Int.MAX_VALUE
            tvContentMore.visibility = View.GONE
            tvContentMask.visibility = View.GONE
        }
    }

    fun setListener(listener: PhotoInfoListener) {
        this.listener = listener
    }

    fun updateDataList(list: List<WsData.PhotoData>) {
        dataList.clear()
        dataList.addAll(list)
        photoAdapter.notifyDataSetChanged()
        // Reads the pager's current index, since the pager may keep its position across a list
        // change.
        selectData = dataList.getOrNull(photoViewPager.currentItem)?.also { setView(it) }
    }

    /**
     * indexOfFirst gives -1 when no pId matches, which becomes null.
     */
    fun findSelectPosition(data: WsData.PhotoData): Int? = dataList.indexOfFirst { it.pId == data.pId }.takeIf { it >= 0 }

    fun setCurrentItem(position: Int) {
        // Jumps without a scroll animation. selectData is set right here rather than left to
        // onPageSelected.
        photoViewPager.setCurrentItem(position, false)
        selectData = dataList.getOrNull(position)?.also { setView(it) }
        showArrow(false)
    }

    /** Shows the arrows that lead to a photo (fading in when animate). */
    fun showArrow(animate: Boolean) {
        // Only imgPre is animated; the update listener copies its alpha to imgNext each frame, so
        // both arrows fade together.
        ObjectAnimator.ofPropertyValuesHolder(imgPre, PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)).apply {
            duration = if (animate) 300 else 0
            addUpdateListener { imgNext.alpha = imgPre.alpha }
            addListener(PhotoInfoViewShowArrowAnimatorClosure1x2(this@PhotoInfoView))
        }.start()
    }

    fun hideArrow() {
        // The reverse of showArrow: a fixed 300 ms fade from 1 to 0.
        ObjectAnimator.ofPropertyValuesHolder(imgPre, PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)).apply {
            duration = 300
            addUpdateListener { imgNext.alpha = imgPre.alpha }
            addListener(PhotoInfoViewDismissArrowAnimatorClosure1x2(this@PhotoInfoView))
        }.start()
    }

    /** The big heart of a double tap; it fades out by itself. */
    fun showLike() {
        imgShowLike.alpha = 0.90f
        imgShowLike.visibility = View.VISIBLE
        // Fades the heart out 800 ms after it appears.
        imgShowLike.postDelayed({ hideLike() }, 800)
    }

    fun hideLike() {
        // Skips the fade when the heart is already hidden by the time the delayed call runs.
        if (imgShowLike.visibility != View.VISIBLE) return
        // Starts from the current alpha, so the fade doesn't jump back to 0.90.
        ObjectAnimator.ofFloat(imgShowLike, View.ALPHA, imgShowLike.alpha, 0f).apply {
            duration = 300
            addListener(PhotoInfoViewDismissShowLikeAnimatorClosure1x2(this@PhotoInfoView))
        }.start()
    }

    private fun setLike(data: WsData.PhotoData) {
        // Any nonzero isLike counts as liked.
        imgLike.isSelected = data.isLike != 0
        tvLike.text = data.lc.toString()
    }

    private fun setView(data: WsData.PhotoData) {
        setLike(data)
        tvDate.text = data.date
        tvContent.maxLines = collapseMaxLines
        tvContentMore.visibility = View.GONE
        tvContent.text = data.text
        // Posted so the check runs after tvContent has been laid out with the new text and 3-line
        // limit.
        tvContent.post(PhotoInfoViewClosure(tvContent, tvContent, data, this))
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as ImageView
            // Backslashes in the preview path become forward slashes before loading, so "a\b.jpg"
            // is loaded as "a/b.jpg".
            Glide.with(image).load(ImgHostUrl(dataList[position].preview.replace("\\", "/"))).into(image)
            image.setOnTouchListener(PhotoInfoViewPhotoInfoAdapterOnBindViewHolderClosure2(this@PhotoInfoView))
        }

        /**
         * Follows dataList, so the adapter must be notified whenever the list changes, as
         * updateDataList does.
         */
        override fun getItemCount() = dataList.size
    }
}
