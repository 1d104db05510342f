/*
 * Shows a horizontally paged, auto-rotating image banner with selectable dots along its bottom
 * edge. updateDataList copies the cached ads into dataList. notifyBannerSetChange then turns them
 * into indexed topics for the adapter, shows or hides the view, and starts a five-second timer
 * when there are two or more ads. The adapter has three fixed slots, and their ads are picked
 * around currentPosition with wraparound. A timer tick or a dot tap cross-fades the visible holder
 * while isDoBannerAnimation blocks input; when the fade ends, the dots and neighbour slots refresh
 * and the timer restarts.
 */
package net.ku.sm.ui.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Path
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.SmCache
import net.ku.sm.util.extensions.mergePath
import net.ku.sm.util.login.SmMasterEvent

/**
 * 廣告版
 */
class NewBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var mPath: Path? = null

    private val bannerView: BannerRecyclerView // 廣告版
    private val navigationView: DotIndicator // 廣告選擇點點

    internal val bannerAdapter: BannerAdapter // 廣告資料的轉接器
    /**
     * Holds the cached ads. updateDataList replaces it in full, and notifyBannerSetChange rebuilds
     * the adapter's own list from it.
     */
    private val dataList = ArrayList<BannerItem.Receiver>() // 儲存廣告資料

    /**
     * 唯一管理 recyclerView 位置的 layoutManager
     */
    internal val bannerLayoutManager = BannerLayoutManager(this, context)

    // 目前播放下一個的動畫中
    internal var isDoBannerAnimation = false

    /**
     * The banner starts hidden until notifyBannerSetChange finds data. bannerLayoutManager's
     * initializer comes earlier, so it is already set here. autoNext is declared later and is
     * still unassigned while this block runs, so nothing here may post it.
     */
    init {
        visibility = View.GONE

        bannerView = BannerRecyclerView(context)
        navigationView = DotIndicator(context)

        bannerAdapter = BannerAdapter()

        addView(initBannerView())
        addView(initNavigationView())
    }

    private fun initBannerView(): RecyclerView {
        bannerView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        bannerView.setHasFixedSize(true)
        bannerView.layoutManager = bannerLayoutManager
        bannerView.adapter = bannerAdapter
        bannerView.addOnScrollListener(NewBannerInitBannerViewClosure1x1(bannerView, this))

        return bannerView
    }

    private fun initNavigationView(): DotIndicator {
        // Converts 30 dp to pixels with the system display metrics, for use as the height of the
        // dot row.
        val pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics).toInt()
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pixels)
        params.addRule(CENTER_HORIZONTAL)
        params.addRule(ALIGN_PARENT_BOTTOM)
        gravity = Gravity.CENTER
        navigationView.layoutParams = params
        navigationView.setDotMargin(6f)
        navigationView.setDotSize(6f)
        navigationView.setDotDefSize(4f)
        navigationView.setDotColor(R.color.sm_color_white)
        navigationView.setDotDefColor(R.color.sm_color_white)
        navigationView.setListener(object : DotIndicator.OnDotClickListener {
            override fun nextSelectDote(index: Int) {
                // Dot taps are ignored while the list is scrolling, while a fade is running, or
                // when the index falls outside the data, so a selection never races a swipe or
                // another fade.
                if (bannerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) return
                if (isDoBannerAnimation) return
                if (index < 0 || index >= bannerAdapter.dataList.size) return

                // The holder at the first visible position is the one that fades. If no holder is
                // bound there, the tap does nothing and the dots stay as they are.
                val itemPos = bannerLayoutManager.findFirstVisibleItemPosition()
                val holder: BannerAdapter.ViewHolder? = bannerView.findViewHolderForAdapterPosition(itemPos) as? BannerAdapter.ViewHolder
                holder?.apply {
                    goSelectedItem(index)
                    navigationView.dotSelect(index)
                }

            }
        })
        return navigationView
    }

    /**
     * 重新整理指示點
     */
    internal fun refreshNavigation(index: Int) {
        navigationView.dotSelect(index)
    }

    /**
     * 開始自動下一張輪播動畫
     */
    internal fun setAutoNext() {
        // This runs when a fade ends and after a data refresh. Clearing the flag and re-enabling
        // both views lets swipes and dot taps through again.
        isDoBannerAnimation = false // 抽換圖片結束
        bannerView.isEnabled = true
        navigationView.isEnabled = true

        // Removing the callback first keeps at most one tick pending, so repeated calls only
        // restart the 5000 ms countdown.
        removeCallbacks(autoNext)
        postDelayed(autoNext, 5000)
    }

    /**
     * 停止輪播動畫
     */
    internal fun stopAutoNext() {
        removeCallbacks(autoNext)
    }

    /**
     * Each tick only starts one fade, and the next tick is scheduled from the fade's end listener.
     * If no holder is found at the first visible position, rotation stops until setAutoNext runs
     * again.
     */
    private val autoNext = Runnable {
        if (bannerAdapter.dataList.size <= 1) return@Runnable
        val itemPos = bannerLayoutManager.findFirstVisibleItemPosition()
        val holder: BannerAdapter.ViewHolder? = bannerView.findViewHolderForAdapterPosition(itemPos) as? BannerAdapter.ViewHolder
        holder?.startAutoNextAnimation()
    }

    private fun clear() {
        // Stops the timer, empties the adapter and resets its currentPosition to 0.
        stopAutoNext()
        bannerAdapter.resetData(emptyList(), true)
    }

    /**
     * 刷新整個廣告版 dataList, 呼叫 notifyBannerSetChange
     */
    fun updateDataList(reset: Boolean) {
        val banner = SmCache.getBanner()
        // A change in the number of ads forces a full reset even when reset is false. For example,
        // going from 3 cached ads to 4 restarts at the first ad and rebuilds the dots.
        val isDataCountChange = reset || banner.size != dataList.size
        dataList.clear()

        banner.forEach { pic ->
            val src = pic.src.replace("\\", "/")
            // Backslashes become forward slashes in both paths. A null urlm becomes an empty URL,
            // which later makes a click do nothing.
            val url = pic.urlm?.replace("\\", "/").orEmpty()
            dataList.add(BannerItem.Receiver(src, url))
        }

        notifyBannerSetChange(isDataCountChange)
    }


    /**
     * 刷新整個廣告版
     * @param reset 重置整個廣告版 (清空現有的廣告資料, 置到第一張)
     */
    @Synchronized
    fun notifyBannerSetChange(reset: Boolean = false) {
        // Without a reset the timer is only paused. The adapter keeps its currentPosition, so the
        // same ad stays centered.
        if (reset) {
            clear()
        } else {
            stopAutoNext()
        }

        // With no ads the whole banner is hidden and no timer starts.
        if (dataList.isEmpty()) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE
        val data = ArrayList<BannerItem.Topic>()
        dataList.forEachIndexed { index, receiver ->
            val topic = BannerItem.Topic(index, receiver.src, receiver.url)
            data.add(topic)
        }
        bannerAdapter.resetData(data, reset)

        // Only a reset changes the dot count, and the dot row is hidden here.
        if (reset) {
            navigationView.visibility = View.GONE
            navigationView.dotCount = dataList.size
        }

        if (bannerAdapter.dataList.size <= 1) return // 單張廣告時, 不做輪播

        setAutoNext() // 設置廣告版的自動輪播
    }

    override fun onDetachedFromWindow() {
        // Drops any pending tick so it cannot fire after the view is detached.
        stopAutoNext()

        super.onDetachedFromWindow()
    }

    /**
     * 廣告資料的轉接器
     */
    internal inner class BannerAdapter : RecyclerView.Adapter<BannerAdapter.ViewHolder>() {
        /**
         * The index in dataList of the ad shown in the center slot, adapter position 1.
         */
        private var currentPosition = 0
        val dataList: MutableList<BannerItem.Topic> = ArrayList()

        private fun setCurrentPosition(value: Int) {
            // Values at or past the end wrap to 0, which is how auto-advance loops: with 3 ads, 2
            // + 1 = 3 becomes 0. Negative values below the size become their absolute value.
            currentPosition = (if (value < dataList.size) Math.abs(value) else 0)
        }

        fun getDataItem(itemPosition: Int): BannerItem.Topic {
            return dataList[getVisibleDataPosition(itemPosition)]
        }

        fun getVisibleDataPosition(itemPosition: Int): Int {
            // Slot 0 shows the previous ad, slot 2 the next ad, and any other slot the current ad,
            // wrapping at both ends. With 4 ads and currentPosition 0, slot 0 shows index 3 and
            // slot 2 shows index 1. With currentPosition 3, slot 2 shows index 0.
            return when (itemPosition) {
                0 -> if (currentPosition == 0) dataList.size - 1 else currentPosition - 1
                2 -> if (currentPosition == dataList.size - 1) 0 else currentPosition + 1
                else -> currentPosition
            }
        }

        fun resetCenter(itemPosition: Int) {
            setCurrentPosition(getVisibleDataPosition(itemPosition))
            notifyDataSetChanged()
            bannerView.scrollToPosition(1)
        }

        fun resetData(dataList: List<BannerItem.Topic>, reset: Boolean) {
            this.dataList.clear()
            this.dataList.addAll(dataList)

            // A reset moves the center back to the first ad. Otherwise currentPosition is kept.
            if (reset) {
                setCurrentPosition(0)
            }
            notifyDataSetChanged()

            // This is posted so the scroll and the dot update run after the data-set change is
            // handled. That keeps slot 1 centered and the selected dot matching currentPosition.
            post {
                bannerView.scrollToPosition(1)
                refreshNavigation(getVisibleDataPosition(1))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each page is an ImageSwitcher with two ImageViews that setBanner alternates between,
            // covered by top and bottom masks inside a ConstraintLayout.
            val switcher = ImageSwitcher(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    startToStart = ConstraintSet.PARENT_ID
                    topToTop = ConstraintSet.PARENT_ID
                }
                addView(createImageView(context))
                addView(createImageView(context))
            }

            val topMask = View(context).apply {
                // Both masks take their height from the same dimension resource.
                val topMaskHeight = context.resources.getDimension(R.dimen.sm_beauty_view_new_banner_bottom_mask).toInt()
                background = ContextCompat.getDrawable(context, R.drawable.sm_new_banner_top_mask)
                layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topMaskHeight).apply {
                    startToStart = ConstraintSet.PARENT_ID
                    topToTop = ConstraintSet.PARENT_ID
                }
            }

            val bottomMask = View(context).apply {
                val bottomMaskHeight = context.resources.getDimension(R.dimen.sm_beauty_view_new_banner_bottom_mask).toInt()
                background = ContextCompat.getDrawable(context, R.drawable.sm_new_banner_bottom_mask)
                layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomMaskHeight).apply {
                    startToStart = ConstraintSet.PARENT_ID
                    bottomToBottom = ConstraintSet.PARENT_ID
                }
            }

            val layout = ConstraintLayout(context).apply {
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                addView(switcher)
                addView(topMask)
                addView(bottomMask)
            }

            return ViewHolder(layout, switcher)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Every bind loads the ad into the switcher's hidden view and flips to it. This is how
            // neighbour slots pick up their new ad after notifyItemChanged.
            holder.setBanner(getDataItem(position))
            holder.bannerItem.setOnClickListener {
                // The ad is looked up again when the click happens, so the click follows the
                // current currentPosition rather than the one at bind time.
                val data = getDataItem(position)
                if (data.url.isEmpty()) return@setOnClickListener

                // Only openByBrowser=1 opens the URL with ACTION_VIEW, and only when the context
                // is an Activity. Any other value, or no value, sends an OpenEventUrl event
                // through smLoginUtil, and nothing is sent if smLoginUtil is null.
                val queryParam = Uri.parse(data.url).getQueryParameter("openByBrowser")
                if ("1" != queryParam) {
                    //觸發URL事件
                    SmApp.getInstance().smLoginUtil?.onEvent2Master(SmMasterEvent.OpenEventUrl(data.url))
                } else {
                    (context as? Activity)?.let {
                        it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
                    }
                }
            }
        }

        private fun createImageView(context: Context) = ImageView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        override fun getItemCount(): Int {
            // There are always three slots: previous, current and next. The real ad count lives in
            // dataList, and paging wraps through currentPosition.
            return 3
        }

        inner class ViewHolder(layout: ConstraintLayout, itemView: ImageSwitcher) : RecyclerView.ViewHolder(layout) {
            val bannerItem = itemView // 廣告畫面切換器

            fun goSelectedItem(targetPos: Int) {
                // Cancels the pending tick and locks scrolling and dot input until the fade's end
                // listener calls setAutoNext.
                removeCallbacks(autoNext)
                isDoBannerAnimation = true // 開始抽換圖片
                bannerView.isEnabled = false
                navigationView.isEnabled = false
                with(bannerItem) {
                    setInAnimation(context, R.anim.sm_banner_fade_in)
                    setOutAnimation(context, R.anim.sm_banner_fade_out)
                    inAnimation.setAnimationListener(animationListener)

                    // Sets currentPosition to the target, then maps the holder's position modulo
                    // the ad count through getVisibleDataPosition. For the center slot with 5 ads,
                    // 1 % 5 = 1, which loads the ad at targetPos.
                    val fixAdapterPosition = adapterPosition % bannerAdapter.dataList.size
                    bannerAdapter.apply {
                        this.setCurrentPosition(targetPos)
                        setBanner(getDataItem(fixAdapterPosition))
                    }
                }
            }

            fun startAutoNextAnimation() {
                // Uses the same locking as goSelectedItem. It advances currentPosition by one with
                // wraparound, then loads the ad for this holder's slot; for the center slot, that
                // is the new current ad.
                isDoBannerAnimation = true // 開始抽換圖片
                bannerView.isEnabled = false
                navigationView.isEnabled = false
                with(bannerItem) {
                    setInAnimation(context, R.anim.sm_banner_fade_in)
                    setOutAnimation(context, R.anim.sm_banner_fade_out)
                    inAnimation.setAnimationListener(animationListener)

                    bannerAdapter.apply {
                        setCurrentPosition(currentPosition + 1)
                        setBanner(getDataItem(adapterPosition))
                    }
                }
            }

            private val animationListener: Animation.AnimationListener = object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    // Clearing both animations makes later setBanner flips on this holder switch
                    // without a fade.
                    bannerItem.inAnimation = null
                    bannerItem.outAnimation = null

                    // Updates the dots from this holder's slot, then rebinds slots 0 and 2 so they
                    // hold the new previous and next ads before swiping is allowed again.
                    val itemPos = adapterPosition
                    refreshNavigation(bannerAdapter.getVisibleDataPosition(itemPos))
                    refreshPreAndNext()
                    setAutoNext() // 設置廣告版自動輪播
                }

                override fun onAnimationRepeat(animation: Animation) {}
            }

            internal fun refreshPreAndNext() {
                bannerAdapter.apply {
                    notifyItemChanged(0) // 通知更新前一張廣告資料
                    notifyItemChanged(2) // 通知更新後一張廣告資料
                }
            }

            fun setBanner(data: BannerItem.Topic) {
                val smApp = SmApp.getInstance()
                val imgHost = smApp.imgHost()
                // A spinning progress drawable serves as the placeholder while Glide loads the
                // image.
                val circularProgressDrawable = CircularProgressDrawable(context)
                circularProgressDrawable.setStrokeWidth(5f)
                circularProgressDrawable.setCenterRadius(30f)
                circularProgressDrawable.start() // 進度轉圈

                // The image goes into the switcher's hidden child, so the visible image stays on
                // screen until showNext. When in and out animations are set, the switch is a
                // cross-fade.
                val image = bannerItem.nextView as ImageView
                Glide.with(bannerItem)
                    .load(imgHost.mergePath(data.src))
                    .placeholder(circularProgressDrawable)
                    .into(image)
                bannerItem.showNext() // 切換下一畫面
            }
        }
    }

}
