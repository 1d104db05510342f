/*
 * Shows sport rooms in a RecyclerView, keeping every room last passed to update in dataList and a
 * filtered copy in tempList, which drives item count and binding. updateBySelect rebuilds tempList
 * by dropping duplicates and any room whose alName is in the unSelectAlliance set stored for its
 * pt, then refreshes the whole list and tells the listener whether anything was left out.
 * onBindViewHolder first resets recycled views, then fills the preview, viewer count, mic label,
 * team names, beauty image and alliance name. mContext is assigned only when the adapter is
 * attached to a RecyclerView, so binding a room with a liveName before that would fail.
 */
package net.ku.sm.activity.view.sport

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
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
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.getGradientDrawable
import net.ku.sm.util.getLocale
import net.ku.sm.util.getShadowDrawable
import net.ku.sm.util.getSportBeautyImg
import net.ku.sm.value.LiveLang
import net.ku.sm.value.SMLocale
import net.ku.sm.value.Sport

class SportAdapter : RecyclerView.Adapter<SportAdapter.ViewHolder>() {
    /**
     * Passed into every bind call and asked in updateBySelect; if it is set after an update, it
     * misses that update's hasUnSelect call.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Read only in the mic branch of onBindViewHolder; reading it before onAttachedToRecyclerView
     * throws.
     */
    private lateinit var mContext: Context
    /**
     * The full list from the last update call, kept so changing the filter can rebuild tempList
     * without new data.
     */
    private val dataList = mutableListOf<WsData.RoomDataItem>()
    private val tempList = mutableListOf<WsData.RoomDataItem>()
    /**
     * Key is a room's pt; value is the set of alName values to hide for that pt.
     */
    private val unSelectAlliance = mutableMapOf<Int, Set<String>>()

    interface OnItemClickListener {
        fun onItemClick(data: WsData.RoomDataItem)

        fun hasUnSelect(
            hasUnSelect: Boolean
        )
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.sm_itemview_sport, parent, false
        )
    )

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions index the filtered tempList, not dataList.
        val data = tempList[position]
        // Holders are reused, so the touch highlight and mic background are cleared before this
        // room decides whether to show them.
        holder.touchBg.isVisible = false
        holder.vMicBackground.visibility = View.INVISIBLE

        // preview
        data.pt?.let { Sport.getEnum(it) }?.lobbyAdapterDrawable?.let {
            holder.ivPreview.setImageResource(it)
        }

        // people
        holder.tvPeople.text = data.people?.let { touchCount ->
            (if (touchCount > 1000) {
                val text = "${String.format("%.1f", (touchCount / 1000f))}K"
                val smLocale: SMLocale? = SMLocale.getEnum(SmApp.appContext.getLocale())
                if (SMLocale.VN == smLocale) {
                    text.replace(".", ",")
                } else {
                    text
                }
            } else {
                touchCount.toString()
            })
        } ?: ""

        val iconWidth = 14f.dp2px.toInt()
        val iconHeight = 14f.dp2px.toInt()
        holder.tvPeople.setDrawable(
            w = iconWidth, h = iconHeight, R.drawable.sm_icon_people, 0
        )
        holder.tvPeople.compoundDrawablePadding =
            5f.dp2px.toInt()

        // Hidden first so a recycled holder shows a mic label only when this room has a liveName.
        holder.tvMic.isVisible = false

        // mic
        if (data.liveName.isNullOrEmpty().not()) {
            // Left to right, solid color up to half the width, fading to transparent at 70%.
            val gradient = getGradientDrawable(
                intArrayOf(
                    ContextCompat.getColor(mContext, R.color.sm_color_b3ff594e),
                    ContextCompat.getColor(mContext, R.color.sm_color_b3ff594e),
                    ContextCompat.getColor(mContext, R.color.sm_color_transparent)
                ), floatArrayOf(0f, 0.5f, 0.7f), GradientDrawable.Orientation.LEFT_RIGHT
            )
            holder.vMicBackground.background = gradient
            holder.vMicBackground.isVisible = true

            holder.tvMic.text = data.liveName
            // Falls back to the plain mic icon when liveLang is null or maps to no LiveLang.
            val mic = data.liveLang?.let { LiveLang.getEnum(it)?.icon }
                ?: R.drawable.sm_icon_mic
            val iconSize = 14f.dp2px.toInt()
            val showNameShadowRadius = 3f.dp2px
            val showNameShadowXY = 1f.dp2px
            val shadowMic = getShadowDrawable(holder.tvMic.context,
                mic, iconSize, iconSize,
                ContextCompat.getColor(holder.tvMic.context, R.color.sm_color_80000000),
                showNameShadowRadius, 0f, showNameShadowXY
            )

            // Bounds grow by the blur radius on both sides and by the y offset, e.g. at density 2:
            // 28 + 12 = 40 wide and 28 + 12 + 2 = 42 high.
            val iconW = iconSize + showNameShadowRadius * 2
            val iconH = iconSize + showNameShadowRadius * 2 + showNameShadowXY
            holder.tvMic.setDrawable(
                w = iconW.toInt(),
                h = iconH.toInt(),
                shadowMic,
                0
            )

            // The shadow margin is subtracted so the visible gap stays near 5dp, e.g. at density 2
            // the padding is 10 - 6 = 4px.
            holder.tvMic.compoundDrawablePadding =
                (5f.dp2px.toInt() - showNameShadowRadius).toInt()

            holder.tvMic.isVisible = true
        }


        val toW = 15f.dp2px.toInt()
        val toH = 18f.dp2px.toInt()

        holder.tvSportTeamA.setDrawable(
            w = toW,
            h = toH,
            R.drawable.sm_icon_teama,
            0
        )
        holder.tvSportTeamA.text = data.schT?.getTa() ?: ""

        holder.tvSportTeamB.setDrawable(
            w = toW,
            h = toH,
            R.drawable.sm_icon_teamb,
            0
        )
        holder.tvSportTeamB.text = data.schT?.getTb() ?: ""

        // Missing or non-positive ids become -1, and Kotlin's % keeps the dividend's sign, so they
        // pass -1 while positive ids pass 0..19, e.g. 45 passes 5.
        val liveId = data.liveId?.takeIf { it > 0 } ?: -1
        val beauty = getSportBeautyImg(liveId % 20)
        if (beauty == null) {
            holder.ivBeauty.isVisible = false
        } else {
            Glide.with(holder.ivBeauty).load(beauty).into(holder.ivBeauty)
            holder.ivBeauty.isVisible = true
        }

        // Hidden by default; shown below only for a non-empty alName.
        holder.tvAlName.isVisible = false
        holder.tvAlName.text = data.alName ?: ""

        if (data.alName.isNullOrEmpty().not()) {
            // Color 0 is transparent, so the fill fades from black at the top to nothing at the
            // bottom.
            holder.tvAlName.background = getGradientDrawable(
                intArrayOf(
                    ContextCompat.getColor(holder.tvAlName.context, R.color.sm_color_black),
                    0
                ), floatArrayOf(0f, 1f), GradientDrawable.Orientation.TOP_BOTTOM
            )

            // Null when pt is null or maps to no Sport, in which case setDrawable gets a null
            // icon.
            val leftIcon = data.pt?.let { Sport.getEnum(it) }?.drawableRes
            val showNameIconSize =
                holder.tvAlName.context.resources.getDimensionPixelSize(R.dimen.sm_show_item_name_icon_size)

            holder.tvAlName.setDrawable(
                w = showNameIconSize, h = showNameIconSize, leftIcon, 0
            )
            holder.tvAlName.isVisible = true
        }

        holder.bind(data, listener)
    }

    /**
     * Counts only rooms that passed the filter.
     */
    override fun getItemCount(): Int = tempList.size

    /**
     * Includes rooms hidden by the filter; duplicates collapse by equality.
     */
    fun getOnlineSet() = dataList.toSet()

    @SuppressLint("NotifyDataSetChanged")
    fun update(dataList: List<WsData.RoomDataItem>) {
        // The entries are copied into this adapter's own list.
        this.dataList.clear()
        this.dataList.addAll(dataList)
        updateBySelect()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setUnSelectAlliance(map: Map<Int, Set<String>>, focusUpdate: Boolean) {
        unSelectAlliance.clear()
        unSelectAlliance.putAll(map)
        if (focusUpdate) {
            updateBySelect()
        }
    }

    private fun updateBySelect() {
        tempList.clear()
        // distinct drops rooms equal to one already seen, so each room appears once.
        dataList.distinct().forEach { item ->
            val pt = item.pt
            var isUnSelect = false
            // Rooms without a pt or alName can't match the filter and are always kept.
            if (pt != null && item.alName != null) {
                unSelectAlliance[pt]?.let { unSelectSet ->
                    item.alName?.let { name ->
                        if (unSelectSet.contains(name)) {
                            isUnSelect = true
                        }
                    }
                }
            }

            if (isUnSelect.not()) {
                tempList.add(item)
            }
        }
        // The whole list is rebuilt, so no finer change notice is possible.
        notifyDataSetChanged()
        // Reports true whenever tempList ended up shorter than dataList.
        listener?.hasUnSelect(
            if (dataList.size == tempList.size) {
                false
            } else {
                true
            }
        )
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPreview: AppCompatImageView = itemView.findViewById(R.id.sm_iv_preview)
        val touchBg: View = itemView.findViewById(R.id.sm_touch_bg)
        val tvPeople: TextView = itemView.findViewById(R.id.sm_tv_people)
        val tvSportTeamA: TextView = itemView.findViewById(R.id.sm_tv_sport_team_a)
        val tvSportTeamB: TextView = itemView.findViewById(R.id.sm_tv_sport_team_b)
        val tvMic: TextView = itemView.findViewById(R.id.sm_tv_mic)
        val vMicBackground: View = itemView.findViewById(R.id.sm_v_mic_background)
        val ivBeauty: AppCompatImageView = itemView.findViewById(R.id.sm_iv_beauty)
        val tvAlName: TextView = itemView.findViewById(R.id.sm_tv_al_name)

        fun bind(item: WsData.RoomDataItem, listener: OnItemClickListener?) {
            // The listener and this holder's item are captured for the click; the listener may be
            // null.
            itemView.setCustomClickListener(ClickType(SportAdapterViewHolderBindClosure(listener, item)))
            // The first callback shows the touch highlight and the second hides it.
            itemView.touchChangeSetting(
                {
                    touchBg.isVisible = true
                },
                {
                    touchBg.isVisible = false
                })
        }
    }
}

// Converts a dp value to pixels.
private val Float.dp2px: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
