/*
 * Binds room items into cards for a RecyclerView: a preview image, a status badge, a rank badge, a
 * viewer count, the host name with a language icon, and a category. update replaces the rows in
 * dataList and redraws everything. The two-argument update also rebuilds tempOnlineRoom, a set of
 * online rooms kept across language selections. Clicks go through ViewHolder.bind to the listener,
 * which receives the position and the adapter's own list. mContext is only set when the adapter is
 * attached, so attaching must happen before any binding or drawable lookup.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.ws.response.WsData.RoomDataItem
import net.ku.sm.ui.MxImageView
import net.ku.sm.ui.span.setAbsoluteSizeSpan
import net.ku.sm.util.MxViewAnimationUtil
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.Constant
import net.ku.sm.value.LiveLang

/**
 * 首頁美女 Adapter
 */
class BeautyAdapter @JvmOverloads constructor(private val showOffline: Boolean = false) : RecyclerView.Adapter<BeautyAdapter.ViewHolder>() {
    /**
     * Assigned only in onAttachedToRecyclerView; onBindViewHolder and setPeopleDrawable read it,
     * so using them before attachment fails on the uninitialized lateinit.
     */
    private lateinit var mContext: Context
    private val dataList: MutableList<RoomDataItem> = ArrayList()
    /**
     * A LinkedHashSet keeps insertion order and drops items that are equal by RoomDataItem.equals.
     * Only the two-argument update fills it.
     */
    private val tempOnlineRoom: MutableSet<RoomDataItem> = LinkedHashSet()
    private var listener: OnItemClickListener? = null
    private var showPeople = false
    /**
     * Shared width for every rank badge. The value -1 means not measured yet; after the first
     * visible badge is laid out, its width is stored here and copied to later badges.
     */
    private var topWidth = -1

    /**
     * 綁定到 RecyclerView 元件
     *
     * @param recyclerView RecyclerView 元件
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    /**
     * 建立 ViewHolder
     *
     * @param parent 父元件
     * @param viewType 視圖類型
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.sm_item_live, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * 綁定資料至 ViewHolder
     *
     * @param holder ViewHolder
     * @param position 位置
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataItem: RoomDataItem = dataList[position]

        //隱藏點擊的背景色
        holder.touchBg.visibility = View.GONE

        //預覽圖
        MxViewAnimationUtil.setBeautyImg(holder.preview, dataList[position].preview?.replace("\\", "/") ?: "")

        //狀態文字
        val live: TextView = holder.isLive
        // Here any nonzero isLive counts as live. The offline overlay below uses isLive == 1
        // instead.
        if (showOffline || dataItem.isLive != 0) {
            live.visibility = View.VISIBLE
            if (dataItem.isLive != 0) {
                // Private live room: the badge gets a red-to-black gradient. The black span covers
                // indices 4 to 9 of the 9-character "18+  LIVE", which is the second space plus
                // "LIVE". Compound drawables are cleared so a dot left by a recycled holder does
                // not remain.
                if (dataItem.isPrivate != 0) {
                    val colors = GradientDrawable()
                    colors.orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    colors.colors = intArrayOf(
                        ContextCompat.getColor(mContext, R.color.sm_color_ff0000),
                        ContextCompat.getColor(mContext, R.color.sm_color_ff0000),
                        ContextCompat.getColor(mContext, R.color.sm_color_black))
                    // 5dp is converted to pixels with the system display metrics, not the
                    // context's.
                    colors.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
                    live.background = colors
                    val spannableString = SpannableString("18+  LIVE")
                    spannableString.setSpan(BackgroundColorSpan(Color.BLACK), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    live.text = spannableString
                    live.setCompoundDrawables(null, null, null, null)
                } else {
                    val colors = GradientDrawable()
                    colors.setColor(ContextCompat.getColor(mContext, R.color.sm_color_ff0000))
                    colors.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
                    live.background = colors
                    live.text = "LIVE"

                    val dot = GradientDrawable()
                    dot.shape = GradientDrawable.OVAL
                    dot.setSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt())
                    dot.setColor(ContextCompat.getColor(mContext, R.color.sm_color_white))
                    // setCompoundDrawables uses the drawable's own bounds, so without this call
                    // the 4dp dot would have empty bounds and would not be drawn.
                    dot.setBounds(0, 0, dot.intrinsicWidth, dot.intrinsicHeight)
                    live.setCompoundDrawables(dot, null, null, null)
                    live.compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()
                }
            } else {
                // Offline room, reached only when showOffline is true: a grey badge with the same
                // white dot as the live badge.
                val colors = GradientDrawable()
                colors.setColor(ContextCompat.getColor(mContext, R.color.sm_color_a4a4a4))
                colors.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
                live.background = colors
                live.text = "Offline"

                val dot = GradientDrawable()
                dot.shape = GradientDrawable.OVAL
                dot.setSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt())
                dot.setColor(ContextCompat.getColor(mContext, R.color.sm_color_white))
                dot.setBounds(0, 0, dot.intrinsicWidth, dot.intrinsicHeight)
                live.setCompoundDrawables(dot, null, null, null)
                live.compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()
            }
        } else {
            // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
            live.visibility = View.INVISIBLE
        }

        //排名
        with(holder.top) {
            // A null rank becomes -1, which hides the badge. The text is still set, giving
            // "Top\n-1".
            val top = dataItem.top ?: -1
            visibility = if (top > 0) View.VISIBLE else View.GONE
            text = top.toTopString()
            if (visibility == View.VISIBLE) {
                // The first visible badge posts a check that runs after layout and stores its
                // width in topWidth. Later binds apply the stored width directly. If several
                // badges bind before any post runs, the first post to run stores its width and the
                // rest adopt it.
                if (topWidth > 0) {
                    width = topWidth
                } else {
                    post {
                        if (topWidth > 0) {
                            width = topWidth
                        } else {
                            topWidth = width
                        }
                    }
                }
            }
        }

        //人數
        with(holder.people) {
            if (!showPeople) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                // A null viewer count is shown as 0.
                text = Constant.decimalFormat(dataItem.people ?: 0)
                setPeopleDrawable(this)
                compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
            }
        }

        //直播主名字
        with(holder.liveName) {
            text = dataItem.liveName
            //國家類型
            val langSize = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_beauty_item_liveLang_size)
            // A null liveLang skips the enum lookup, so a null icon is passed.
            val langIcon = dataItem.liveLang?.let { LiveLang.getEnum(it) }?.icon
            setDrawable(langSize, langSize, langIcon, 0)
        }

        //房間類別
        with(holder.schName) {
            text = dataItem.schT?.schName ?: ""
            // The category is shown only while the room is live (nonzero isLive).
            visibility = if (dataItem.isLive != 0) View.VISIBLE else View.GONE
        }


        //點擊事件
        holder.bind(position, dataList, listener)

        val offlineBg = holder.offlineBg
        // The overlay is hidden for live rooms (isLive == 1) or when offline cards are not shown.
        // This touch setup runs after holder.bind, so for offline cards these handlers are the
        // last ones set.
        if (dataItem.isLive == 1 || !showOffline) {
            offlineBg.visibility = View.GONE
        } else {
            offlineBg.visibility = View.VISIBLE
            holder.itemView.touchChangeSetting(BeautyAdapterOnBindViewHolderClosure7(holder), BeautyAdapterOnBindViewHolderClosure8(holder))
        }

    }

    /**
     * 取得暫存在線房間
     *
     * @return 暫存在線房間
     */
    fun getTempOnlineRoom(): MutableSet<RoomDataItem> {
        // Returns the set itself, not a copy; changes the caller makes show up in the next
        // update(dataList, selectLang).
        return tempOnlineRoom
    }

    /**
     * 取得資料數量
     *
     * @return 資料數量
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * 更新資料
     *
     * @param dataList 新資料列表
     */
    fun update(dataList: List<RoomDataItem>) {
        // Only the rows change here; tempOnlineRoom is left as it was. notifyDataSetChanged
        // rebinds every card.
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 根據直播語言更新資料
     *
     * @param dataList 房間資料項目列表
     * @param selectLang 選定的直播語言
     */
    fun update(dataList: List<RoomDataItem>, selectLang: LiveLang) {
        this.dataList.clear()
        val onlineRoom: MutableSet<RoomDataItem> = LinkedHashSet()
        // For a language other than All, previously stored online rooms are kept only if their
        // language differs from the selection. TW and CN count as the same language. Example:
        // selecting TW drops stored TW and CN rooms and keeps rooms of any other language. With
        // All, nothing from the old set is kept.
        if (LiveLang.All != selectLang) {
            onlineRoom.addAll(tempOnlineRoom.filterNot { selectLang.type == it.liveLang || LiveLang.TW == selectLang && LiveLang.CN.type == it.liveLang || LiveLang.CN == selectLang && LiveLang.TW.type == it.liveLang })
        }
        // distinct keeps the first occurrence of each equal item in order, so the rows contain no
        // duplicates.
        for (item: RoomDataItem in dataList.distinct()) {
            this.dataList.add(item)
            val liveCheck = item.isLive
            // Only isLive == 1 counts as online; null or any other value is left out of the set.
            if (liveCheck != null && 1 == liveCheck) {
                onlineRoom.add(item)
            }
        }
        // The new set is built aside first because the filtering above reads the old contents.
        // Only then is the stored set replaced.
        this.tempOnlineRoom.clear()
        tempOnlineRoom.addAll(onlineRoom)

        notifyDataSetChanged()
    }

    /**
     * 設定點擊監聽器
     *
     * @param listener 點擊監聽器
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * 排名字串
     */
    private fun Int.toTopString(): SpannableStringBuilder {
        // For example, 3 gives "Top\n3", and the bold and size spans cover index 4 to the end,
        // which is just "3". Values of 0 or less get no spans.
        val topString = String.format("Top\n%s", this)
        return SpannableStringBuilder().append(topString).apply {
            if (this@toTopString > 0) {
                val top: String = "Top\n"
                setSpan(StyleSpan(Typeface.BOLD), top.length, topString.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                setAbsoluteSizeSpan(SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_beauty_item_top_text_size), top.length, topString.length)
            }
        }
    }

    /**
     * 設定人員圖案大小
     */
    private fun setPeopleDrawable(tv: TextView) {
        // If the icon cannot be loaded, the call returns and leaves the text view's drawables
        // unchanged.
        val drawable: Drawable = ContextCompat.getDrawable(mContext, R.drawable.sm_icon_people) ?: return
        // Posted so measuredHeight is known after layout. The icon is scaled to 75% of the text
        // view's height: a 40px view with a 32px icon gives scale 0.9375, which is 30px.
        tv.post {
            val bitmap: Bitmap = drawable.toBitmap()
            val matrix = Matrix()
            val scale = tv.measuredHeight * 0.75f / bitmap.height
            matrix.setScale(scale, scale)
            val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            val bitmapDrawable = BitmapDrawable(tv.resources, scaledBitmap)
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.intrinsicWidth, bitmapDrawable.intrinsicHeight)
            tv.setCompoundDrawables(bitmapDrawable, null, null, null)
            bitmap.recycle()
        }
    }

    /**
     * BeautyAdapter ViewHolder
     *
     * @param itemView View
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once when the holder is created and reused on every bind.
         */
        val preview: MxImageView = itemView.findViewById(R.id.sm_iv_preview)
        val touchBg: View = itemView.findViewById(R.id.sm_touch_bg)
        val top: TextView = itemView.findViewById(R.id.sm_tv_top)
        val people: TextView = itemView.findViewById(R.id.sm_tv_people)
        val liveName: TextView = itemView.findViewById(R.id.sm_tv_liveName)
        val schName: TextView = itemView.findViewById(R.id.sm_tv_schName)
        val isLive: TextView = itemView.findViewById(R.id.sm_tv_isLive)
        val offlineBg: View = itemView.findViewById(R.id.sm_offline_bg)

        /**
         * 綁定點擊與觸控事件
         *
         * @param position 資料位置
         * @param dataList 資料列表
         * @param listener 美女選項點擊監聽器
         */
        fun bind(position: Int, dataList: List<RoomDataItem>, listener: OnItemClickListener?) {
            // Each bind installs a new click handler that carries the current position, replacing
            // the one from the holder's previous row.
            itemView.setCustomClickListener(
                ClickType(BeautyAdapterViewHolderBindClosure(listener, position, dataList))
            )

            // Pressing enlarges the preview to 1.1x and shows the touch background; the second
            // callback restores both. onBindViewHolder also hides the background in case a
            // recycled holder was left pressed.
            itemView.touchChangeSetting(
                {
                    preview.scaleX = 1.1f
                    preview.scaleY = 1.1f
                    touchBg.visibility = View.VISIBLE
                }, {
                    preview.scaleX = 1f
                    preview.scaleY = 1f
                    touchBg.visibility = View.GONE
                })
        }

    }

    /**
     * 點擊事件監聽器
     */
    interface OnItemClickListener {
        /**
         * 點擊事件
         *
         * @param position 資料位置
         * @param dataList 資料列表
         */
        fun onItemClick(position: Int, dataList: List<RoomDataItem>)
    }
}
