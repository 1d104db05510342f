/*
 * Binds live-room lobby items into a RecyclerView with two row styles, picked by each item's mode:
 * mode 3 gets the beauty/live layout and every other mode gets the match layout. updateData
 * replaces the adapter's own copy of the list and redraws all rows. bindCurrentRoomId stores the
 * mode/schId pair that onBindViewHolder compares against to mark the room the user is in. Because
 * rows are recycled, each bind first resets the optional views it controls (mic badge, league
 * label, touch background, live badge decorations) before filling them from the item. Taps go to
 * the registered OnRHallListener, and press feedback is set up through touchChangeSetting.
 */
package net.ku.sm.activity.view.rhall

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.ui.MxImageView
import net.ku.sm.ui.TopTextView
import net.ku.sm.util.MxViewAnimationUtil
import net.ku.sm.util.getGradientDrawable
import net.ku.sm.util.getLocale
import net.ku.sm.util.getShadowDrawable
import net.ku.sm.util.getSportBeautyImg
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.LiveLang
import net.ku.sm.value.SMLocale
import net.ku.sm.value.Sport

class RHallContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pixel width shared by all Top badges: it starts at -1, the first badge laid out while it is
     * unset writes its width here, and later badges are forced to that width so their boxes line
     * up.
     */
    private var topWidth = -1 //方形畫框 top 合併的 width
    private var listener: OnRHallListener? = null
    /**
     * Owned copy of the rows; it is only changed by updateData, so the caller's list can change
     * afterwards without affecting the adapter.
     */
    private val dataList: MutableList<WsData.RoomDataItem> = mutableListOf() // 儲存資料
    /**
     * mode and schId of the current room, both -1 until bindCurrentRoomId runs; a row matching
     * both gets the current-room marker and no click handler.
     */
    private var mode = -1
    private var schId = -1

    fun setOnRHallItemClickListener(listener: OnRHallListener) {
        this.listener = listener
    }

    // 更新資料並刷新UI
    fun updateData(dataList: List<WsData.RoomDataItem>) {
        // Clear then addAll replaces the whole content, and notifyDataSetChanged rebinds every
        // visible row, including current-room marking that depends on mode/schId.
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    // 確認當前所在房間
    fun bindCurrentRoomId(
        mode: Int,
        schId: Int,
    ) {
        // Only the fields are stored, with no notify call, so rows already on screen keep their
        // old marker until the next rebind, for example the next updateData.
        SmApp.logger.debug("bindCurrentRoomId [mode: $mode, schId: $schId]")
        this.mode = mode
        this.schId = schId
    }

    /**
     * viewType is the item's mode from getItemViewType, so mode 3 inflates the live layout and any
     * other value, including unknown ones, falls back to the match layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        if (viewType == 3) {
            // 創建 Live 樣式的 ViewHolder
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sm_item_live, parent, false)
            RHallBeautyHolder(view)
        } else {
            // 創建預設樣式的 ViewHolder
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sm_item_rhall_content, parent, false)
            RHallViewHolder(view)
        }

    /**
     * The raw mode value doubles as the view type, so RecyclerView only recycles holders between
     * items of the same mode.
     */
    override fun getItemViewType(position: Int): Int = dataList[position].mode

    override fun getItemCount(): Int = dataList.size

    // UI綁定
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // Both branches read this item; which one runs depends on the holder type created for the
        // item's mode.
        val item = dataList[position]
        if (holder is RHallViewHolder) {
            // Hidden on every bind so a recycled row never keeps a pressed background from an
            // earlier item.
            holder.touchBg.visibility = View.GONE

            // 預覽圖
            item.pt?.let { pt ->
                Sport.getEnum(pt)?.let {
                    // When the sport has no lobby drawable, return@let skips the call and the
                    // image view keeps whatever it showed before.
                    holder.ivPreview.setImageResource(it.lobbyAdapterDrawable ?: return@let)
                }
            }

            // 觀眾圈數
            holder.tvPeople.text =
                item.people?.let {
                    // Strictly greater than 1000, so exactly 1000 still shows as "1000"; a null
                    // count shows an empty string.
                    if (it > 1000) {
                        // Example: 1520 / 1000.0 = 1.52, formatted to one decimal as "1.5K"; under
                        // the VN locale the dot is then replaced, giving "1,5K".
                        val peopleStr = "%.1f".format(it / 1000.0f) + "K"
                        if (SMLocale.VN == SMLocale.getEnum(SmApp.appContext.getLocale())) {
                            peopleStr.replace(".", ",")
                        } else {
                            peopleStr
                        }
                    } else {
                        it.toString()
                    }
                } ?: ""

            // All dp sizes in this method are converted with the system display metrics rather
            // than the view's own context resources.
            val peopleIconSize =
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        14f,
                        Resources.getSystem().displayMetrics,
                    ).toInt()
            holder.tvPeople.setDrawable(
                peopleIconSize,
                peopleIconSize,
                R.drawable.sm_icon_people,
                0,
            )
            holder.tvPeople.compoundDrawablePadding =
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5f,
                        Resources.getSystem().displayMetrics,
                    ).toInt()

            // 麥克風
            holder.vMicBackground.visibility = View.INVISIBLE
            // Mic background and text are hidden first so a recycled row shows them only when this
            // item has a non-empty liveName.
            holder.tvMic.visibility = View.GONE
            // item.liveName 有值才顯示 mic icon, 如果不顯示就直接不用做動作
            item.liveName?.let { liveName ->
                if (liveName.isNotEmpty()) {
                    // Color stops 0, 0.5 and 0.7 keep the tint solid over the left half and fade
                    // it to transparent by 70% of the width.
                    holder.vMicBackground.background =
                        getGradientDrawable(
                            intArrayOf(
                                ContextCompat.getColor(SmApp.appContext, R.color.sm_color_b3ff594e),
                                ContextCompat.getColor(SmApp.appContext, R.color.sm_color_b3ff594e),
                                ContextCompat.getColor(SmApp.appContext, R.color.sm_color_transparent),
                            ),
                            floatArrayOf(0f, 0.5f, 0.7f),
                            GradientDrawable.Orientation.LEFT_RIGHT,
                        )
                    holder.vMicBackground.visibility = View.VISIBLE

                    holder.tvMic.text = item.liveName
                    val liveLangDrawable = item.liveLang?.let { LiveLang.getEnum(it)?.icon } ?: R.drawable.sm_icon_mic
                    val liveLangSize =
                        TypedValue
                            .applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                14f,
                                Resources.getSystem().displayMetrics,
                            ).toInt()
                    val radius =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            3f,
                            Resources.getSystem().displayMetrics,
                        )
                    val dy =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1f,
                            Resources.getSystem().displayMetrics,
                        )
                    // The drawable box is widened by the shadow radius on both sides and made
                    // taller by the shadow's dy offset; at density 2 that is 28 + 12 = 40 px wide
                    // and 28 + 12 + 2 = 42 px high.
                    holder.tvMic.setDrawable(
                        (liveLangSize + radius * 2).toInt(),
                        (liveLangSize + radius * 2 + dy).toInt(),
                        getShadowDrawable(
                            holder.tvMic.context,
                            liveLangDrawable,
                            liveLangSize,
                            liveLangSize,
                            ContextCompat.getColor(holder.tvMic.context, R.color.sm_color_80000000),
                            radius,
                            0f,
                            dy,
                        ),
                        0,
                    )
                    // The shadow radius is taken back out of the 5dp gap because the shadow margin
                    // already adds space; at density 2 that is 10 - 6 = 4 px.
                    holder.tvMic.compoundDrawablePadding =
                        (
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                5f,
                                Resources.getSystem().displayMetrics,
                            ).toInt() - radius
                        ).toInt()
                    holder.tvMic.visibility = View.VISIBLE
                }
            }

            // 隊伍
            val icSize =
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        15f,
                        Resources.getSystem().displayMetrics,
                    ).toInt()
            // Team icons are drawn 15dp by 18dp; missing team names fall back to an empty string.
            val tvSize =
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        18f,
                        Resources.getSystem().displayMetrics,
                    ).toInt()
            holder.tvNameA.setDrawable(icSize, tvSize, R.drawable.sm_icon_teama, 0)
            holder.tvNameA.text = item.schT?.getTa() ?: ""
            holder.tvNameB.setDrawable(icSize, tvSize, R.drawable.sm_icon_teamb, 0)
            holder.tvNameB.text = item.schT?.getTb() ?: ""

            // 佳人圖示
            val hasBeautyImg =
                getSportBeautyImg(
                    (item.liveId?.takeIf { it > 0 } ?: -1) % 20,
                )
            // The index is liveId % 20 when liveId is positive, so 45 gives 5, while a null or
            // non-positive liveId passes -1 (-1 % 20 stays -1 in Kotlin); a null result hides the
            // image.
            if (hasBeautyImg == null) {
                holder.imgBeauty.visibility = View.GONE
            } else {
                Glide
                    .with(holder.imgBeauty)
                    .load(hasBeautyImg)
                    .into(holder.imgBeauty)
                holder.imgBeauty.visibility = View.VISIBLE
            }

            // 位置(賽事名稱)
            holder.tvAlName.visibility = View.GONE
            // The text is set even when the label stays hidden, and the label is shown only for a
            // non-empty alName.
            holder.tvAlName.text = item.alName ?: ""

            item.alName?.let {
                if (it.isNotEmpty()) {
                    // Vertical fade from black to color int 0, which is fully transparent, behind
                    // the league name.
                    holder.tvAlName.background =
                        getGradientDrawable(
                            intArrayOf(
                                ContextCompat.getColor(holder.tvAlName.context, R.color.sm_color_black),
                                0,
                            ),
                            floatArrayOf(0.0f, 1.0f),
                            GradientDrawable.Orientation.TOP_BOTTOM,
                        )

                    val alNameSize =
                        holder.tvAlName.context.resources
                            .getDimensionPixelSize(R.dimen.sm_show_item_name_icon_size)
                    // The sport icon comes from the item's pt; a null pt or unknown sport passes a
                    // null resource.
                    holder.tvAlName.setDrawable(
                        alNameSize,
                        alNameSize,
                        item.pt?.let { pt -> Sport.getEnum(pt)?.drawableRes },
                        0,
                    )

                    holder.tvAlName.visibility = View.VISIBLE
                }
            }

            // 標記房間
            holder.currentRoomGroup.visibility =
                if (item.mode == this.mode && item.schId == this.schId) {
                    // The current room row gets its marker group shown and its click handler
                    // removed, so tapping it does not ask to join the room the user is already in.
                    holder.itemView.setOnClickListener(null)
                    View.VISIBLE
                } else {
                    // Every other row sends the bound item to the listener; the listener is read
                    // at click time, so one registered later still receives the tap.
                    holder.itemView.setOnClickListener {
                        listener?.onItemClick(item)
                    }
                    View.GONE
                }

            // 設置點擊動畫
            holder.itemView.touchChangeSetting(
                RHallContentAdapterOnBindViewHolderClosure10(holder),
                RHallContentAdapterOnBindViewHolderClosure11(holder),
            )
        } else if (holder is RHallBeautyHolder) {
            // Same reset as in the match layout, since rows of this type are recycled among mode-3
            // items too.
            holder.touchBg.visibility = View.GONE

            // 預覽圖
            MxViewAnimationUtil.setBeautyImg(holder.ivPreview, dataList[position].preview?.replace("\\", "/") ?: "")

            // 直播狀態
            holder.tvIsLive.visibility = if (item.isLive == 1) View.VISIBLE else View.INVISIBLE

            // isPrivate 0 gets the plain red LIVE badge; any other value, including null, gets the
            // 18+ style.
            when (item.isPrivate) {
                0 -> {
                    holder.tvIsLive.background =
                        GradientDrawable().apply {
                            setColor(ContextCompat.getColor(holder.tvIsLive.context, R.color.sm_color_ff0000))
                            cornerRadius =
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5f,
                                    Resources.getSystem().displayMetrics,
                                )
                        }

                    holder.tvIsLive.text = "LIVE"

                    // setCompoundDrawables uses the drawable's own bounds, so setBounds from the
                    // 4dp size is needed or the white dot would be drawn with zero size.
                    holder.tvIsLive.setCompoundDrawables(GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt(),
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()
                        )
                        setColor(ContextCompat.getColor(holder.tvIsLive.context, R.color.sm_color_white))
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    }, null, null, null)
                    holder.tvIsLive.compoundDrawablePadding =
                        TypedValue
                            .applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                4f,
                                Resources.getSystem().displayMetrics,
                            ).toInt()
                }

                else -> {
                    holder.tvIsLive.background =
                        GradientDrawable().apply {
                            orientation = GradientDrawable.Orientation.LEFT_RIGHT
                            colors =
                                intArrayOf(
                                    ContextCompat.getColor(holder.tvIsLive.context, R.color.sm_color_ff0000),
                                    ContextCompat.getColor(holder.tvIsLive.context, R.color.sm_color_ff0000),
                                    ContextCompat.getColor(holder.tvIsLive.context, R.color.sm_color_black),
                                )
                            cornerRadius =
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5f,
                                    Resources.getSystem().displayMetrics,
                                )
                        }

                    // "18+  LIVE" has nine characters; the span runs from index 4, the second
                    // space, to indexOf("LIVE") 5 plus 4 = 9, giving that space and LIVE a black
                    // background after the red "18+".
                    val spannable = SpannableString("18+  LIVE")
                    spannable.setSpan(
                        BackgroundColorSpan(Color.BLACK),
                        4,
                        "18+  LIVE".indexOf("LIVE") + "LIVE".length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    holder.tvIsLive.text = spannable

                    // Clears the white dot a recycled row may still carry from a public-room bind.
                    holder.tvIsLive.setCompoundDrawables(null, null, null, null)
                }
            }

            // Top
            holder.tvTop.run {
                // A null top becomes -1, which hides the badge; any positive rank shows it.
                val topValue = item.top ?: -1
                visibility = if (topValue > 0) View.VISIBLE else View.GONE
                // The text is set even when hidden, so a hidden badge holds "Top\n-1".
                text = topValue.toTopString()

                // 尚未取得寬度時，等排版完成後記下寬度供之後的 item 共用
                if (visibility == View.VISIBLE) {
                    // Only visible badges take part in the shared width; a known width is applied
                    // straight away.
                    if (topWidth > 0) {
                        width = topWidth
                    } else {
                        // Before the first layout the width is 0, so post waits until after
                        // layout; if another badge recorded a width in the meantime, that width is
                        // applied instead.
                        post {
                            if (topWidth > 0) {
                                width = topWidth
                            } else {
                                // The first badge laid out sets the shared width, and every badge
                                // bound later is forced to it.
                                topWidth = width
                            }
                        }
                    }
                }
            }

            // 直播員名稱
            holder.tvLiveName.run {
                this.text = item.liveName
                val size =
                    SmApp.appContext.resources
                        .getDimensionPixelSize(R.dimen.sm_beauty_item_liveLang_size)
                // The language icon comes from liveLang; a null or unknown code passes a null
                // resource.
                setDrawable(
                    size,
                    size,
                    item.liveLang?.let { LiveLang.getEnum(it)?.icon },
                    0,
                )
            }

            // 賽事名稱
            holder.tvSchName.run {
                // orEmpty makes a missing schT or schedule name an empty string, which hides the
                // view.
                item.schT?.getSchName().orEmpty().let { schNameStr ->
                    this.visibility = if (schNameStr.isNotEmpty()) View.VISIBLE else View.GONE
                    this.text = schNameStr
                }
            }

            // 設置item的點擊事件
            holder.itemView.setOnClickListener {
                // Unlike the match layout, live rows are never marked as the current room, so
                // every row stays clickable.
                listener?.onItemClick(item)
            }

            // Press feedback is wired on every bind, with handlers built from this holder.
            holder.itemView.touchChangeSetting(
                RHallContentAdapterOnBindViewHolderClosure18(holder),
                RHallContentAdapterOnBindViewHolderClosure19(holder),
            )
        }
    }

    // 定義 tv_top 轉文字
    private fun Int.toTopString(): SpannableStringBuilder {
        // Example: 5 gives "Top\n5"; "Top\n" is four characters long, so the bold span below
        // starts at index 4 and covers only the number.
        val topString =
            String.format(
                "Top\n%s",
                this,
            )
        return SpannableStringBuilder().apply {
            append(topString)
            // Zero or negative values keep plain text; the inclusive span flags make text inserted
            // at either edge bold as well.
            if (this@toTopString > 0) {
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    4,
                    topString.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                )
            }
        }
    }

    /**
     * Holder for every non-3 mode; each child view is looked up once when the holder is created
     * and reused across binds.
     */
    class RHallViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val ivPreview: AppCompatImageView = itemView.findViewById(R.id.sm_img_preview)
        val touchBg: View = itemView.findViewById(R.id.sm_touch_bg)
        val imgBeauty: AppCompatImageView = itemView.findViewById(R.id.sm_img_beauty)
        val vMicBackground: View = itemView.findViewById(R.id.sm_v_mic_background)
        val tvMic: TextView = itemView.findViewById(R.id.sm_tv_mic)
        val tvPeople: TextView = itemView.findViewById(R.id.sm_tv_people)
        val tvNameA: TextView = itemView.findViewById(R.id.sm_tv_name_a)
        val tvNameB: TextView = itemView.findViewById(R.id.sm_tv_name_b)
        val currentRoomGroup: Group = itemView.findViewById(R.id.sm_group_current_room)
        val tvAlName: TextView = itemView.findViewById(R.id.sm_tv_al_name)
    }

    /**
     * Holder for mode 3 live items; its Top badge is the one whose width is shared through
     * topWidth.
     */
    class RHallBeautyHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val ivPreview: MxImageView = itemView.findViewById(R.id.sm_iv_preview)
        val touchBg: View = itemView.findViewById(R.id.sm_touch_bg)
        val tvIsLive: TextView = itemView.findViewById(R.id.sm_tv_isLive)
        val tvTop: TopTextView = itemView.findViewById(R.id.sm_tv_top)
        val tvSchName: TextView = itemView.findViewById(R.id.sm_tv_schName)
        val tvLiveName: TextView = itemView.findViewById(R.id.sm_tv_liveName)
    }
}
