/*
 * A RecyclerView adapter that lists gift items, each showing a preview image, a name and a
 * formatted count, sized and coloured from a StyleData snapshot. update replaces the list and
 * style and redraws every row. onBindViewHolder loads the preview from the giftMap cache when it
 * is there. Otherwise it shows a loading animation, asks putGiftMap to fetch the image, and
 * refreshes that row once the fetch finishes. Row clicks go to the listener passed to setListener.
 */
package net.ku.sm.activity.view.gift

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.giftMap
import net.ku.sm.data.putGiftMap
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.Constant

/**
 *  禮物欄 Recycler Adapter。
 */
class GiftAdapter :
    RecyclerView.Adapter<GiftAdapter.ViewHolder>() {
    /**
     * The adapter owns this list: update copies the caller's elements in, so later changes to the
     * caller's list don't show here until update runs again.
     */
    private val dataList: MutableList<WsData.GiftData> = mutableListOf()
    private var mContext: Context? = null
    private var styleData: StyleData? = null
    /**
     * One drawable instance, created on first use, is shared by every row that is still waiting
     * for its image.
     */
    private val defaultDrawable by lazy {
        ContextCompat.getDrawable(
            SmApp.appContext,
            R.drawable.sm_gift_loading_animate
        )
    }

    interface OnItemClickListener {
        fun onItemClick(data: WsData.GiftData)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.sm_item_gift, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: WsData.GiftData? = dataList[position]

        holder.itemView.apply {
            // Recycled views may still be at 0.6 from an earlier touch, so alpha is reset on every
            // bind.
            alpha = 1.0f
            touchChangeSetting({
                alpha = 0.6f
            }, {
                alpha = 1.0f
            })
            setOnClickListener {
                listener?.run {
                    if (data == null) return@run
                    onItemClick(data)
                }
            }
        }

        holder.rootView.apply {
            // The layout keeps its XML sizes until update has supplied a StyleData.
            styleData?.let {
                layoutParams.height = it.textViewHeight
                layoutParams.width = it.bgSize
            }
        }

        holder.preview.apply {
            styleData?.let {
                layoutParams.height = it.imgHeight
                layoutParams.width = it.imgWidth
            }
            if (data == null) {
                visibility = View.INVISIBLE
            } else {
                // The preview string is the cache key, and a cached value is handed straight to
                // Glide.
                val bt = data.preview?.let { giftMap[it] }
                if (bt != null) {
                    Glide.with(this).load(bt).into(this)
                } else {
                    // 圖片尚未快取時先顯示載入動畫，下載完成後再刷新該項
                    val url = data.preview ?: ""
                    defaultDrawable.apply {
                        if (this is Animatable) start()
                    }
                    Glide.with(this@apply)
                        .load(defaultDrawable)
                        .into(this@apply)
                    // The callback posts to this view's thread before asking for a refresh. If the
                    // list was replaced in the meantime, the item is not found and nothing is
                    // refreshed. Otherwise the rebind finds the image in the cache.
                    putGiftMap(url) {
                        post { checkAndNotifyItemChanged(data) }
                    }
                }
                visibility = View.VISIBLE
            }
        }

        holder.name.apply {
            styleData?.let {
                // amountTextSize is marked @Px, but GiftView gives it sp sizes (14.4, 12), which is
                // what TextView.textSize takes.
                textSize = it.amountTextSize
                setTextColor(it.textColor)
                typeface = it.amountTypeFace
            }
            // A missing name shows as empty text.
            text = data?.name ?: ""
        }

        holder.num.apply {
            styleData?.let {
                textSize = it.amountTextSize
                setTextColor(it.amountTextColor)
            }
            // The count goes through Constant.decimalFormat, and a null count shows as empty text.
            text = data?.num?.let {
                 Constant.decimalFormat(it)
            } ?: ""
        }

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The new style and list take effect together in one full redraw, so no row is drawn with a
     * mix of old and new style.
     */
    fun update(dataList: List<WsData.GiftData>, styleData: StyleData) {
        this.styleData = styleData.copy()
        this.dataList.clear()
        this.dataList.addAll(dataList)
        updateViewByWindowWidth()
    }

    /**
     * notifyDataSetChanged rebinds every row, so each one reads the current styleData again.
     */
    fun updateViewByWindowWidth() {
        notifyDataSetChanged()
    }

    private var listener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    fun getDataByPos(position: Int): WsData.GiftData? {
        return dataList.getOrNull(position)
    }

    /**
     * indexOf compares with equals and returns the first match only. If the item is no longer in
     * the list, it returns -1 and no row is notified.
     */
    private fun checkAndNotifyItemChanged(giftData: WsData.GiftData) {
        val index = dataList.indexOf(giftData)
        if (index > -1 && index < dataList.size) {
            notifyItemChanged(index)
        }
    }

    /**
     * Holds the four views of sm_item_gift, looked up once per holder so binds don't repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: ConstraintLayout = itemView.findViewById(R.id.sm_cl_gift_view)
        val preview: ImageView = itemView.findViewById(R.id.sm_iv_gift_preview)
        val name: TextView = itemView.findViewById(R.id.sm_tv_gift_name)
        val num: TextView = itemView.findViewById(R.id.sm_tv_gift_num)
    }

    /**
     * Sizes are in pixels, except that amountTextSize is used as a TextView text size. The default
     * colours are resolved from app resources each time a StyleData is constructed without them.
     */
    data class StyleData(
        @Px
        val textViewHeight: Int,
        @Px
        val bgSize: Int,
        @Px
        val imgWidth: Int,
        @Px
        val imgHeight: Int,
        @Px
        val amountTextSize: Float,
        @ColorInt
        val textColor: Int = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_white),
        @ColorInt
        val amountTextColor: Int = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ffbb6d),
        val amountTypeFace: Typeface = Typeface.DEFAULT
    )

}
