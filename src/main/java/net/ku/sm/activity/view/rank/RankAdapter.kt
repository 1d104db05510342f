/*
 * Shows a ranking list of seven rows when showEmptyData is set, in one of two layouts, beauty or
 * donate, chosen for the whole list by the flag passed to updateData. updateData copies the given
 * entries and flags and redraws everything. onAttachedToRecyclerView runs before any bind and
 * loads the row and pressed-state drawables that every bind reads; the two donate touch closures
 * read the public ones directly. onBindViewHolder fills each row from the entry at the same index,
 * or blanks it when the list is shorter. Only beauty rows with data report taps to the
 * OnItemClickListener.
 */
package net.ku.sm.activity.view.rank

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.ui.MxImageView
import net.ku.sm.ui.SMRankLiveView
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.getSMAccountLevelIcon
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.value.Constant
import net.ku.sm.value.LiveLang

private const val BeautyType = 0
private const val DonateType = 1

class RankAdapter(private val listener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Grey 60dp square shown while a beauty avatar loads or when it has no preview; built in
     * onAttachedToRecyclerView.
     */
    private lateinit var defaultIconBg: Drawable

    /**
     * Public so RankAdapterOnBindViewHolderClosure6 and 7 can read them. Each is assigned only
     * when its resource lookup returns a drawable, and reading one that is still unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemBackground: Drawable
    lateinit var beautyTouchDownBackground: Drawable
    lateinit var donateTouchDownBackground: Drawable

    /**
     * The adapter's own list of entries: index i fills row i, and rows past its end bind as blank.
     */
    private val dataList = arrayListOf<RankData>()

    /**
     * When false, getItemCount returns 0 and nothing is shown, whatever dataList holds.
     */
    private var showEmptyData = false

    private var isBeautyType = true

    /**
     * Clears before adding, so the adapter keeps its own list rather than the caller's. Switching
     * isBeautyType changes the view type of every row, so RecyclerView inflates holders of the
     * other layout.
     */
    fun updateData(dataList: ArrayList<RankData>, showEmptyData: Boolean, isBeautyType: Boolean) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        this.showEmptyData = showEmptyData
        this.isBeautyType = isBeautyType
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Colour resources are loaded as drawables here so they can be assigned directly as view
        // backgrounds.
        ContextCompat.getDrawable(recyclerView.context, R.color.sm_color_tone_first_background)?.let {
            itemBackground = it
        }

        ContextCompat.getDrawable(recyclerView.context, R.color.sm_color_fffafa)?.let {
            beautyTouchDownBackground = it
        }

        ContextCompat.getDrawable(recyclerView.context, R.color.sm_color_f1f9ff)?.let {
            donateTouchDownBackground = it
        }

        defaultIconBg = GradientDrawable().apply {
            // 60dp converted with the system display metrics, not the context's; at density 3.0
            // that is 180px, giving a 180x180 square.
            val size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                60f,
                Resources.getSystem().displayMetrics
            ).toInt()
            setSize(size, size)
            setColor(
                ContextCompat.getColor(recyclerView.context, R.color.sm_color_ccf0f0f0)
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // 0 is the beauty type returned by getItemViewType; any other value gets the donate
        // layout.
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sm_item_rank_beauty, parent, false)
            BeautyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sm_item_rank_donate, parent, false)
            DonateViewHolder(view)
        }
    }

    /**
     * Every row gets the same type, so beauty and donate layouts never appear in one list.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isBeautyType) 0 else 1
    }

    // Always seven rows; rows without data are shown blank.
    override fun getItemCount(): Int {
        // Seven when showEmptyData is true, zero otherwise; dataList.size is not consulted, so
        // entries past index 6 are never shown.
        return if (showEmptyData) 7 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Null when dataList has fewer entries than position + 1; three entries, for example,
        // leave positions 3 to 6 blank.
        val item = dataList.getOrNull(position)

        // Reset on every bind because holders are recycled: a blank row must not keep the previous
        // row's pressed background or touch handling.
        holder.itemView.background = itemBackground
        holder.itemView.setOnTouchListener(null)

        when (holder) {
            is BeautyViewHolder -> {

                // Position 6 is the seventh and last row, so it has no bottom divider.
                if (position == 6) {
                    holder.smVLine.visibility = View.GONE
                } else {
                    holder.smVLine.visibility = View.VISIBLE
                }

                // Positions 0 to 6 get a rank drawable; a null result becomes resource 0, which
                // clears the image.
                holder.smImgRank.setImageResource(
                    getBeautyDrawableRes(position) ?: 0
                )

                if (item != null) {

                    // Shows beautyTouchDownBackground while pressed and restores itemBackground on
                    // release.
                    holder.itemView.touchChangeSetting(
                        touchDown = {
                            holder.itemView.background = beautyTouchDownBackground
                        },
                        touchUp = {
                            holder.itemView.background = itemBackground
                        },
                    )

                    // Backslashes become forward slashes before the path is turned into a URL. A
                    // null or empty preview loads the grey default instead, replacing any image or
                    // pending request left on a recycled holder.
                    item.preview?.takeIf { it.isNotEmpty() }?.replace("\\", "/")?.let {
                        Glide.with(holder.smImgIcon)
                            .load(ImgHostUrl(it))
                            .placeholder(defaultIconBg)
                            .fallback(defaultIconBg)
                            .into(holder.smImgIcon)
                    } ?: Glide.with(holder.smImgIcon).load(defaultIconBg).into(holder.smImgIcon)

                    // Made visible again because a blank bind hides it on a recycled holder.
                    holder.smImgIcon.isVisible = true
                    holder.smTvName.text = item.name

                    holder.smTvRankLive.apply {
                        // Live badge: red with 18+ for a private room, otherwise LIVE; hidden when
                        // the entry is not live.
                        if (item.live) {
                            isVisible = true
                            setBgColor(R.color.sm_color_ff0000)
                            setText(if (item.isPrivate) "18+" else "LIVE")
                        } else isVisible = false
                    }

                    // meas is shown exactly as given, unlike the donate amount, which is formatted
                    // here.
                    holder.smTvAmount.text = item.meas

                    // Hidden first so that a recycled holder shows the flag only when this entry's
                    // liveLang resolves to a LiveLang with an icon.
                    holder.smImgLiveLang.isVisible = false
                    LiveLang.getEnum(item.liveLang)?.icon?.let {
                        holder.smImgLiveLang.setImageResource(it)
                        holder.smImgLiveLang.isVisible = true
                    }
                    // Attaches the tap handler for this entry on every bind, so a recycled holder
                    // reports the entry it currently shows.
                    holder.bind(item)

                } else {

                    // Blank row: avatar, texts, flag and badge are cleared or hidden, and the
                    // click listener is set to null.
                    holder.smImgIcon.setImageDrawable(null)
                    holder.smImgIcon.isVisible = false
                    holder.smTvName.text = ""
                    holder.smTvAmount.text = ""
                    holder.smImgLiveLang.isVisible = false
                    holder.smTvRankLive.isVisible = false
                    holder.itemView.setOnClickListener(null)
                }
            }

            is DonateViewHolder -> {

                if (position == 6) {
                    holder.smVLine.visibility = View.GONE
                } else {
                    holder.smVLine.visibility = View.VISIBLE
                }

                holder.itemView.isClickable = true

                holder.smImgRank.setImageResource(
                    getDonateDrawableRes(position) ?: 0
                )

                if (item != null) {

                    // Donate rows use the named closures: donateTouchDownBackground while pressed,
                    // itemBackground on release.
                    holder.itemView.touchChangeSetting(
                        touchDown = RankAdapterOnBindViewHolderClosure6(holder, this),
                        touchUp = RankAdapterOnBindViewHolderClosure7(holder, this),
                    )

                    // Default head image, used as the placeholder while loading and as the image
                    // when the preview is null or empty.
                    val fallbackDrawable: Int = R.drawable.sm_icon_head_15

                    var url: String? = null

                    // url records whether a request was started; it stays null for a null or empty
                    // preview, which triggers the fallback load below.
                    item.preview?.takeIf { it.isNotEmpty() }?.replace("\\", "/")?.let {
                        url = it
                        Glide.with(holder.smImgIcon)
                            .load(ImgHostUrl(it))
                            .placeholder(fallbackDrawable)
                            .fallback(fallbackDrawable)
                            .into(holder.smImgIcon)
                    }

                    if (url == null) Glide.with(holder.smImgIcon).load(fallbackDrawable).into(holder.smImgIcon)

                    holder.smImgIcon.isVisible = true

                    holder.smTvName.text = item.name
                    // Shown as "$ " followed by num formatted by Constant.decimalFormat.
                    holder.smTvAmount.text = StringBuffer().append("$ ")
                        .append(Constant.decimalFormat(item.num))

                    holder.smImgLevel.apply {
                        // When getSMAccountLevelIcon gives no icon for level (RankData defaults it
                        // to -1), the badge is hidden so a recycled one does not linger.
                        val level = getSMAccountLevelIcon(item.level)
                        if (level != null) {
                            setImageResource(level)
                            isVisible = true
                        } else {
                            isVisible = false
                        }
                    }

                } else {

                    // Blank row: avatar, texts and level badge are cleared or hidden; touch
                    // handling was already removed at the top of the bind.
                    holder.smImgIcon.setImageDrawable(null)
                    holder.smImgIcon.isVisible = false
                    holder.smTvName.text = ""
                    holder.smTvAmount.text = ""
                    holder.smImgLevel.isVisible = false
                }
            }
        }
    }

    /**
     * Positions 0 to 6 map to sm_icon_mcrank04 through sm_icon_mcrank10; any other position gives
     * null.
     */
    private fun getBeautyDrawableRes(position: Int): Int? = when (position) {
        0 -> R.drawable.sm_icon_mcrank04
        1 -> R.drawable.sm_icon_mcrank05
        2 -> R.drawable.sm_icon_mcrank06
        3 -> R.drawable.sm_icon_mcrank07
        4 -> R.drawable.sm_icon_mcrank08
        5 -> R.drawable.sm_icon_mcrank09
        6 -> R.drawable.sm_icon_mcrank10
        else -> null
    }

    /**
     * Positions 0 to 6 map to sm_icon_rank04 through sm_icon_rank10; any other position gives
     * null.
     */
    private fun getDonateDrawableRes(position: Int): Int? = when (position) {
        0 -> R.drawable.sm_icon_rank04
        1 -> R.drawable.sm_icon_rank05
        2 -> R.drawable.sm_icon_rank06
        3 -> R.drawable.sm_icon_rank07
        4 -> R.drawable.sm_icon_rank08
        5 -> R.drawable.sm_icon_rank09
        6 -> R.drawable.sm_icon_rank10
        else -> null
    }

    /**
     * Inner so that bind can reach the adapter's listener.
     */
    inner class BeautyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val smImgRank: AppCompatImageView = itemView.findViewById(R.id.sm_img_rank)

        val smImgIcon: MxImageView = itemView.findViewById(R.id.sm_img_icon)

        val smTvName: TextView = itemView.findViewById(R.id.sm_tv_name)

        val smTvAmount: TextView = itemView.findViewById(R.id.sm_tv_amount)

        val smImgLiveLang: AppCompatImageView = itemView.findViewById(R.id.sm_img_live_lang)

        val smTvRankLive: SMRankLiveView = itemView.findViewById(R.id.sm_tv_rank_live)

        val smVLine: View = itemView.findViewById(R.id.sm_v_bottom_line)

        /**
         * Registers, through setCustomClickListener, a handler whose main event passes data to
         * listener.showBeautyView.
         */
        fun bind(data: RankData) {
            itemView.setCustomClickListener(ClickType(object : OnCustomClickListener {
                override fun mainEvent(view: View) {
                    listener.showBeautyView(data)
                }
            }))
        }
    }

    inner class DonateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val smImgRank: AppCompatImageView = itemView.findViewById(R.id.sm_img_rank)

        val smImgIcon: MxImageView = itemView.findViewById(R.id.sm_img_icon)

        val smImgLevel: AppCompatImageView = itemView.findViewById(R.id.sm_img_level)

        val smTvName: TextView = itemView.findViewById(R.id.sm_tv_name)

        val smTvAmount: TextView = itemView.findViewById(R.id.sm_tv_amount)

        val smVLine: View = itemView.findViewById(R.id.sm_v_bottom_line)
    }

    /**
     * Called only from beauty rows that have data; donate rows never call it.
     */
    interface OnItemClickListener {
        fun showBeautyView(data: RankData)
    }
}
