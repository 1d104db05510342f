/*
 * Drives a RecyclerView profile screen with a fixed layout. Row 0 is a main card with the preview
 * image, live badge, subscribe toggle, body info and an expandable intro. Row 1 is a sticky tab
 * bar. Every later row is a photo cell, a donation rank entry or a single empty-state placeholder,
 * depending on selectType. updateData replaces all state and rebinds every row, while
 * updateSubscribe and updateLiveStatus change one field and patch the main card only if it is
 * currently laid out. The placeholder row stretches to fill the space below it, so anything that
 * changes the main card's height asks it to re-measure.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.module.common.util.stickyHeader.StickyHeaderAdapter
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.InfoResp
import net.ku.sm.ui.MxImageView
import net.ku.sm.ui.SMRankLiveView
import net.ku.sm.util.MxViewAnimationUtil
import net.ku.sm.util.getSMAccountLevelIcon
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.mergePath
import net.ku.sm.util.extensions.textOfHtml
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.value.Constant

/**
 * View type ids. NoPHOTO and NoRANK inflate the same placeholder layout; onBindViewHolder picks
 * that row's content from selectType, not from the view type.
 */
private const val MAIN = 0
private const val TAB = 1
private const val PHOTO = 2
private const val RANK = 3
private const val NoPHOTO = 4
private const val NoRANK = 5

class BeautyIntroAdapter(val listener: OnItemClickListener) : StickyHeaderAdapter<RecyclerView.ViewHolder>() {
    /**
     * Set on attachment and used by holders and closures to find the main card at position 0 and
     * the last row; while it is null those lookups do nothing.
     */
    internal var rv: RecyclerView? = null
        private set

    /*** data ***/
    private var hasData: Boolean = false
    /**
     * Placeholder values until the first updateData. The hasData flag above stays false until
     * then, so getItemCount adds no list rows at all rather than an empty-state row.
     */
    private var liveData: WsData.IntroData = WsData.IntroData(-1, "", -1, "", "", "", 0, 0)
    private var info: WsData.InfoData = WsData.InfoData()
    private val photoList = mutableListOf<WsData.PhotoData>()
    private val rankList = mutableListOf<WsData.LDB>()
    /**
     * Null until updateSubscribe runs; it is kept here so that a main card bound later also
     * applies it through MainHolder.updateSubscribe.
     */
    private var isLike: Int? = null
    /**
     * pId of the photo that shows the top label; null means no cell shows it.
     */
    private var photoTop: Int? = null

    /*** setting ***/
    private var longSpace = 0
    /**
     * Pixel spacing for photo cells: longSpace is the start and top margin, shortSpace the end
     * margin, and endSpace the bottom margin on the last incomplete row.
     */
    private var shortSpace = 0
    private var endSpace = 0
    private var spanCount = 0
    /**
     * Decides which list fills the rows from position 2 on; only the tab bar's click callback
     * changes it.
     */
    var selectType = BeautyIntroPhoto
        private set

    /*** DrawableRes ***/
    internal var itemBackground: Drawable? = null
    /**
     * Resolved from colour resources in onAttachedToRecyclerView; one instance of each is shared
     * by every rank row as it swaps backgrounds on touch.
     */
    internal var donateTouchDownBackground: Drawable? = null

    /**
     * Clears both lists, copies every field from the response and rebuilds all rows. A null photo
     * list leaves photoList empty, which gives a single placeholder row on the photo tab.
     */
    fun updateData(data: InfoResp) {
        hasData = true
        photoList.clear()
        rankList.clear()
        liveData = data.liveData
        info = data.info
        data.photo?.let { photoList.addAll(it) }
        rankList.addAll(data.ldb)
        photoTop = data.photoTop
        notifyDataSetChanged()
    }

    /**
     * The value is stored first so that a main card bound later picks it up; the direct update
     * reaches only a card currently laid out at position 0.
     */
    fun updateSubscribe(isLike: Int) {
        this.isLike = isLike
        (rv?.findViewHolderForLayoutPosition(0) as? MainHolder)?.updateSubscribe()
    }

    /**
     * Mutates liveData in place, so the next bind of the main card reads the same value.
     */
    fun updateLiveStatus(isLive: Int) {
        this.liveData.isLive = isLive
        (rv?.findViewHolderForLayoutPosition(0) as? MainHolder)?.updateLiveStatus()
    }

    fun showVideo() = listener.showVideo()

    fun photoIsEmpty(): Boolean = photoList.isEmpty()

    /**
     * Must be called with a non-zero spanCount before any photo row binds, because spanCount is
     * used as a modulus there; the values are read on each photo bind.
     */
    fun setPhotoSpace(longSpace: Int, shortSpace: Int, endSpace: Int, spanCount: Int) {
        this.longSpace = longSpace
        this.shortSpace = shortSpace
        this.endSpace = endSpace
        this.spanCount = spanCount
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        rv = recyclerView
        // getDrawable on a colour resource gives a drawable of that colour; a null result keeps
        // the previous value.
        ContextCompat.getDrawable(recyclerView.context, R.color.sm_color_tone_first_background)?.let { itemBackground = it }
        ContextCompat.getDrawable(recyclerView.context, R.color.sm_color_f1f9ff)?.let { donateTouchDownBackground = it }
    }

    /**
     * subscribeBeauty receives the toggle's checked state as it is after the click, and onTabClick
     * fires on every tab click, even for the tab already selected.
     */
    interface OnItemClickListener {
        fun subscribeBeauty(isCheck: Boolean)
        fun onTabClick(selectType: Int)
        fun onPhotoClick(data: WsData.PhotoData)
        fun showVideo()
    }

    // 0 main, 1 tab, 2 photo, 3 donate rank, 4 no photo, 5 no donate
    override fun getItemViewType(position: Int): Int {
        // Rows 0 and 1 are always the main card and the sticky tab. Every later row takes its type
        // from the selected tab: photos when selectType is 0, donation rank otherwise. The
        // placeholder types NoPHOTO and NoRANK are used only when that list is empty.
        return when {
            position == 0 -> MAIN
            position == 1 -> TAB
            selectType == BeautyIntroPhoto -> if (photoList.isNotEmpty()) PHOTO else NoPHOTO
            else -> if (rankList.isNotEmpty()) RANK else NoRANK
        }
    }

    /**
     * Only MAIN, TAB, PHOTO and RANK get their own holders; any other type, meaning NoPHOTO or
     * NoRANK, falls to the placeholder holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MAIN -> MainHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_item_beauty_intro_main, parent, false))
            // The tab bar is built in code at full width rather than inflated.
            TAB -> TabHolder(BeautyIntroTabView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })

            PHOTO -> PhotoHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_item_beauty_intro_photo, parent, false))
            RANK -> RankHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_item_beauty_intro_donate_rank, parent, false))
            else -> NoDataHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_item_beauty_intro_no_data, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MainHolder -> {
                // liveData supplies the preview image, like count, live badge and intro video
                // button; backslashes in the preview path become forward slashes before loading.
                liveData.apply {
                    Glide.with(holder.imgPreview)
                        .load(ImgHostUrl(preview.replace("\\", "/")))
                        .into(holder.imgPreview)

                    holder.tvSubscribe.textOfHtml(String.format(SmApp.appContext.getString(R.string.sm_beauty_introduction_like), Constant.decimalFormat(like)))
                    holder.tvLive.let {
                        it.text = "LIVE"
                        // Any non-zero isLive shows the badge.
                        it.visibility = if (liveData.isLive == 0) View.GONE else View.VISIBLE
                    }
                    holder.ifvIntroVideo.let { ifg ->
                        ifg.visibility = if (introVideo.isNotEmpty()) View.VISIBLE else View.GONE
                        ifg.addTouchAlphaEffect(touchAlpha = 0.7f)
                        // A click on the video button is passed straight to the adapter's
                        // listener.
                        ifg.setCustomClickListener(
                            ClickType(object : OnCustomClickListener {
                                override fun mainEvent(view: View) {
                                    listener.showVideo()
                                }
                            })
                        )
                    }
                }

                info.apply {
                    // Builds three labelled values joined by spaces and carriage returns, each
                    // value in bold black. The measurement string gets spaces around each slash,
                    // and a height or weight of -1 or less prints as 00, so a height of -1 shows
                    // as 00 cm.
                    holder.tvInfo.text = SpannableStringBuilder().append(SmApp.appContext.getString(R.string.sm_beauty_introduction_info_meas_title)).append(" ")
                        .append(SpannableString(meas.replace("/", " / ")).apply {
                            setSpan(ForegroundColorSpan(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_black)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }).append(" \r")
                        .append(SmApp.appContext.getString(R.string.sm_beauty_introduction_info_height_title)).append(" ")
                        .append(SpannableString("${height.takeIf { it > -1 } ?: "00"} cm").apply {
                            setSpan(ForegroundColorSpan(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_black)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }).append(" \r")
                        .append(SmApp.appContext.getString(R.string.sm_beauty_introduction_info_weight_title)).append(" ")
                        .append(SpannableString("${weight.takeIf { e -> e > -1 } ?: "00"} kg").apply {
                            setSpan(ForegroundColorSpan(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_black)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        })

                    // An empty intro resets the text to the configured line limit and hides the
                    // toggle. For non-empty text, the pre-draw closure decides the toggle's
                    // visibility after layout, when it can tell whether the text is ellipsized.
                    holder.tvIntro.let { tv ->
                        if (intro.isEmpty()) {
                            holder.resetIntroView()
                            holder.tvIntroMore.visibility = View.GONE
                        }
                        tv.visibility = if (intro.isNotEmpty()) View.VISIBLE else View.GONE
                        tv.textOfHtml(intro)

                        // Added on every bind; it runs once before the next draw and then removes
                        // itself.
                        OneShotPreDrawListener.add(tv,
                            BeautyIntroAdapterClosure(tv, holder, tv, this@BeautyIntroAdapter)
                        )
                    }
                }

                holder.tbSubscribe.let { b ->
                    b.addTouchAlphaEffect(touchAlpha = 0.7f)
                    // Applies the stored isLike. The click then reports the toggle's own new
                    // checked state, not isLike.
                    holder.updateSubscribe()
                    b.setOnClickListener {
                        listener.subscribeBeauty(holder.tbSubscribe.isChecked)
                    }
                }

                holder.tvIntroMore.let { tv ->
                    tv.paint.let { p ->
                        p.flags = Paint.UNDERLINE_TEXT_FLAG // 設置Under line
                        p.isAntiAlias = true
                    }
                    // Swaps the toggle's text colour between the two shades set by the closures
                    // passed here.
                    tv.touchChangeSetting(
                        BeautyIntroAdapterOnBindViewHolderClosure4x2(tv),
                        BeautyIntroAdapterOnBindViewHolderClosure4x3(tv)
                    )
                    tv.setOnClickListener {
                        // A maxLines of 2 counts as collapsed: expanding removes the limit and
                        // shows the close label, and any other state resets to the configured
                        // limit. Either way the card's height changes, so a placeholder in the
                        // last laid-out position re-measures itself.
                        if (holder.tvIntro.maxLines == 2) {
                            tv.setText(R.string.sm_beauty_intro_info_close)
                            holder.tvIntro.maxLines = Int.MAX_VALUE
                        } else {
                            holder.resetIntroView()
                        }
                        (rv?.findViewHolderForLayoutPosition(itemCount - 1) as? NoDataHolder)?.updateItemHeight()
                    }
                }
            }

            is TabHolder -> {
                holder.tabView.let { view ->
                    view.setListener(object : BeautyIntroTabView.OnTabClickListener {
                        // Rows are rebuilt only when the tab actually changes; the outer listener
                        // is told on every click, including a repeat click on the current tab.
                        override fun onClick(selectType: Int) {
                            if (selectType != this@BeautyIntroAdapter.selectType) {
                                this@BeautyIntroAdapter.selectType = selectType
                                notifyDataSetChanged()
                            }
                            listener.onTabClick(selectType)
                        }
                    })
                    // Re-applied on each bind so the bar matches selectType after
                    // notifyDataSetChanged.
                    view.changeTabSelectStatus(selectType)
                }
            }

            is PhotoHolder -> {
                (position - 2).takeIf { it >= 0 }?.let { index ->
                    photoList.getOrNull(index)?.let { data ->
                        holder.imgIntroPhoto.apply {
                            // Clears any stroke left on a recycled cell; the callback handed to
                            // setBeautyImg then applies the sm_color_efefef stroke.
                            setStrokeColor(0)

                            MxViewAnimationUtil.setBeautyImg(
                                this,
                                SmApp.instance.imgHost().mergePath(data.preview.replace("\\", "/")),
                                BeautyIntroAdapterOnBindViewHolderClosure6x1(this)
                            )
                        }
                        // Layout params are rebuilt on each bind: zero width stretched between the
                        // parent's start and end constraints, with the margins from setPhotoSpace.
                        holder.clItem.let { v ->
                            v.layoutParams = ConstraintLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                marginStart = longSpace
                                marginEnd = shortSpace
                                topMargin = longSpace
                                // Only cells in the last, incomplete row get endSpace. With 7
                                // photos and spanCount 3 the cutoff is 7 - 1 = 6, so only index 6
                                // gets it.
                                bottomMargin = if (index >= photoList.size - (photoList.size % spanCount)) endSpace else 0
                                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            }
                            // The touch listener below only toggles the press mask and returns
                            // false, so this click still fires.
                            v.setOnClickListener {
                                listener.onPhotoClick(data)
                            }
                            v.setOnTouchListener(BeautyIntroAdapterOnBindViewHolderClosure9(holder))
                        }
                        // The label shows only on the photo whose pId equals photoTop.
                        holder.topLabel.let { v ->
                            v.visibility = if ((photoTop != null) && (data.pId == photoTop)) View.VISIBLE else View.GONE
                        }
                    }
                }
            }

            is RankHolder -> {
                (position - 2).takeIf { it >= 0 }?.let { index ->
                    rankList.getOrNull(index)?.let { data ->
                        holder.itemView.let { view ->
                            view.isClickable = true
                            // Each bind passes the row two background swaps to touchChangeSetting:
                            // donateTouchDownBackground first, then itemBackground.
                            view.touchChangeSetting(
                                BeautyIntroAdapterOnBindViewHolderClosure10x1(holder, this),
                                BeautyIntroAdapterOnBindViewHolderClosure10x2(holder, this)
                            )
                        }
                        // The first entry has no divider above it.
                        holder.topLine.visibility = if (index > 0) View.VISIBLE else View.GONE
                        holder.tvRank.text = ""
                        // Indexes 0 to 9 show a rank icon with empty text. From index 10 on, the
                        // icon is hidden and the text shows the 1-based rank, so index 10 shows
                        // 11.
                        getDrawableRes(index)?.let { res ->
                            holder.imgRank.let { v ->
                                v.setImageResource(res)
                                v.visibility = View.VISIBLE
                            }
                        } ?: run {
                            holder.tvRank.text = "${index + 1}"
                            holder.imgRank.let { v ->
                                v.setImageResource(0)
                                v.visibility = View.GONE
                            }
                        }

                        (data.preview?.takeIf { it.isNotEmpty() }?.replace("\\", "/") ?: R.drawable.sm_icon_head_15).let { url ->
                            when (url) {
                                is String -> {
                                    // A non-empty preview path loads through ImgHostUrl with the
                                    // default head as placeholder and fallback. A null or empty
                                    // path is replaced by the default head's resource id, which
                                    // the Int branch loads directly.
                                    Glide.with(holder.imgPreview)
                                        .load(ImgHostUrl(url))
                                        .placeholder(R.drawable.sm_icon_head_15)
                                        .fallback(R.drawable.sm_icon_head_15)
                                        .into(holder.imgPreview)
                                }

                                is Int -> {
                                    Glide.with(holder.imgPreview)
                                        .load(url)
                                        .into(holder.imgPreview)
                                }
                            }
                        }
                        // The level icon is hidden whenever getSMAccountLevelIcon returns null for
                        // the level.
                        holder.imgLevel.let { v ->
                            getSMAccountLevelIcon(data.level)?.let { res ->
                                v.setImageResource(res)
                                v.visibility = View.VISIBLE
                            } ?: run {
                                v.visibility = View.GONE
                            }
                        }
                        holder.tvName.text = data.nickname
                        holder.tvAmount.text = "$ ${Constant.decimalFormat(data.num)}"
                    }
                }
            }

            is NoDataHolder -> {
                // The placeholder's image and text follow selectType; its height is then fitted to
                // the space below it.
                if (selectType == BeautyIntroPhoto) {
                    holder.imgNoData.setImageResource(R.drawable.sm_icon_album)
                    holder.tvNoData.setText(R.string.sm_beauty_intro_no_photo)
                } else {
                    holder.imgNoData.setImageResource(R.drawable.sm_svg_icon_gift_record)
                    holder.tvNoData.setText(R.string.sm_beauty_introduction_no_donate_msg)
                }

                holder.updateItemHeight()
            }

            else -> return
        }
    }

    /**
     * Two fixed rows plus the selected list. Before the first updateData, an empty list adds no
     * rows; after it, an empty list adds one placeholder row. With data loaded, 5 photos on the
     * photo tab give 7 rows, and no ranks on the rank tab give 3.
     */
    override fun getItemCount() = 2 + if (selectType == BeautyIntroPhoto) {
        photoList.takeIf { it.isNotEmpty() || !hasData }?.size ?: 1
    } else {
        rankList.takeIf { it.isNotEmpty() || !hasData }?.size ?: 1
    }

    private fun getDrawableRes(position: Int): Int? {
        return when (position) {
            0 -> R.drawable.sm_icon_rank01
            1 -> R.drawable.sm_icon_rank02
            2 -> R.drawable.sm_icon_rank03
            3 -> R.drawable.sm_icon_rank04
            4 -> R.drawable.sm_icon_rank05
            5 -> R.drawable.sm_icon_rank06
            6 -> R.drawable.sm_icon_rank07
            7 -> R.drawable.sm_icon_rank08
            8 -> R.drawable.sm_icon_rank09
            9 -> R.drawable.sm_icon_rank10
            else -> null
        }
    }

    /**
     * The tab row, type TAB, is the sticky header.
     */
    override fun isHeader(position: Int) = getItemViewType(position) == TAB

    /**
     * Inner, so it can read isLike and liveData from the adapter.
     */
    inner class MainHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPreview: MxImageView = itemView.findViewById(R.id.sm_img_preview)
        val tvLive: SMRankLiveView = itemView.findViewById(R.id.sm_tv_live)
        val tvSubscribe: TextView = itemView.findViewById(R.id.sm_tv_subscribe)
        val tbSubscribe: ToggleButton = itemView.findViewById(R.id.sm_tb_subscribe)
        val ifvIntroVideo: ImageFilterView = itemView.findViewById(R.id.sm_ifv_intro_video)
        val tvInfo: TextView = itemView.findViewById(R.id.sm_tv_info)
        val tvIntro: TextView = itemView.findViewById(R.id.sm_tv_intro)
        val tvIntroMore: TextView = itemView.findViewById(R.id.sm_tv_intro_more)

        /**
         * Restores the configured line limit and the more label; both the intro bind and the
         * pre-draw closure call it.
         */
        fun resetIntroView() {
            tvIntroMore.setText(R.string.sm_main_footer_more)
            tvIntro.maxLines = itemView.context.resources.getInteger(R.integer.sm_beauty_intro_intro_max_lines)
        }

        fun updateSubscribe() {
            // Checked when isLike is null or anything other than 1; only an isLike of 1 leaves it
            // unchecked.
            tbSubscribe.isChecked = isLike == null || isLike != 1
        }

        fun updateLiveStatus() {
            // Same rule as at bind time: any non-zero isLive shows the badge.
            tvLive.visibility = if (liveData.isLive == 0) View.GONE else View.VISIBLE
        }
    }

    class TabHolder(val tabView: BeautyIntroTabView) : RecyclerView.ViewHolder(tabView)

    class PhotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIntroPhoto: MxImageView = itemView.findViewById(R.id.sm_img_intro_photo)
        /**
         * Made visible on ACTION_DOWN and hidden on ACTION_UP or ACTION_CANCEL by
         * BeautyIntroAdapterOnBindViewHolderClosure9.
         */
        val photoMask: View = itemView.findViewById(R.id.sm_intro_photo_mask)
        val clItem: View = itemView.findViewById(R.id.sm_cl_item)
        val topLabel: View = itemView.findViewById(R.id.sm_img_top_label)
    }

    class RankHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topLine: View = itemView.findViewById(R.id.sm_top_line)
        val tvRank: TextView = itemView.findViewById(R.id.sm_tv_rank)
        val imgRank: AppCompatImageView = itemView.findViewById(R.id.sm_img_rank)
        val imgLevel: AppCompatImageView = itemView.findViewById(R.id.sm_img_level)
        val imgPreview: AppCompatImageView = itemView.findViewById(R.id.sm_img_preview)
        val tvName: TextView = itemView.findViewById(R.id.sm_tv_name)
        val tvAmount: TextView = itemView.findViewById(R.id.sm_tv_amount)
    }

    /**
     * Inner, so it can reach rv for its height measurement.
     */
    inner class NoDataHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgNoData: AppCompatImageView = itemView.findViewById(R.id.sm_img_no_data)
        val tvNoData: TextView = itemView.findViewById(R.id.sm_tv_no_data)

        /**
         * First resets the height to wrap content, creating params if the view has none. If the
         * adapter is attached, it then hides the row and posts the measurement, which runs after
         * the current work on the main thread.
         */
        fun updateItemHeight() {
            itemView.layoutParams = itemView.layoutParams?.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT } ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val parent = rv ?: return
            // Stays invisible until the posted block has set its final height, then is shown
            // again.
            itemView.visibility = View.INVISIBLE
            itemView.post {
                val parentViewPos = parent.getViewPosInWindow()
                val itemViewPos = itemView.getViewPosInWindow()
                itemView.layoutParams = itemView.layoutParams.apply {
                    // When the row's top from getViewPosInWindow is above 0, the row fills down to
                    // the RecyclerView's bottom, but never below its image and text plus their
                    // vertical margins. For example, a parent bottom of 1800, a row top of 1200
                    // and 400 of content give 600. A top of 0 or less falls back to wrap content.
                    height = if (itemViewPos.top > 0f) {
                        maxOf(
                            (parentViewPos.bottom - itemViewPos.top).toInt(),
                            imgNoData.height +
                                    ((imgNoData.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                                    ((imgNoData.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) +
                                    tvNoData.height +
                                    ((tvNoData.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                                    ((tvNoData.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                        )
                    } else {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
                itemView.visibility = View.VISIBLE
            }
        }
    }
}
