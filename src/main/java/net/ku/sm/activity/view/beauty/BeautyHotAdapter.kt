/*
 * Shows room items as cards, each with a preview image, a live, private or sport badge, a rank
 * label, a viewer count, the name with a language icon, and a marker on the first card. update()
 * replaces the rows and rebuilds previewList, which records preview URLs that have already had the
 * reveal animation, so only new images get it. The show flag makes every bound image use the
 * animation. mContext is set in onAttachedToRecyclerView and the badge and people-icon code need
 * it, so binding must come after attachment.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.ui.MxImageView
import net.ku.sm.util.MxViewAnimationUtil
import net.ku.sm.util.extensions.dpToPx
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.value.Constant
import net.ku.sm.value.LiveLang
import net.ku.sm.value.Sport

class BeautyHotAdapter : RecyclerView.Adapter<BeautyHotAdapter.ViewHolder>() {
    /**
     * Backing rows; when empty, getItemCount still reports 1 so a single hidden placeholder card
     * is bound.
     */
    private val dataList = mutableListOf<WsData.RoomDataItem>()
    /**
     * Normalized preview URLs, with backslashes turned into slashes, that were added through the
     * setBeautyImg callback; onBindViewHolder checks them to choose between the animated load and
     * a plain Glide load.
     */
    private val previewList = mutableListOf<String>()

    /**
     * lateinit, so touching it before the adapter is attached to a RecyclerView throws.
     */
    private lateinit var mContext: Context

    /**
     * Set only by update(); while true, every bind uses the animated image load.
     */
    private var show = false
    /**
     * While false, the people count is hidden and its icon is not built.
     */
    private var showPeople = false
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.sm_item_live_hot, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reached only with an empty dataList, where position 0 exists because of the count of 1.
        if (position >= dataList.size) {
            holder.itemView.visibility = View.INVISIBLE
            return
        }

        val item = dataList[position]
        // Recycled holders may have been hidden as the placeholder, so visibility is restored
        // here.
        holder.itemView.visibility = View.VISIBLE
        holder.itemView.touchChangeSetting(
            BeautyHotAdapterOnBindViewHolderClosure(holder),
            BeautyHotAdapterOnBindViewHolderClosure2(holder)
        )

        (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
            // The first row gets 0dp on top and 5dp below, the last gets 5dp and 10dp, the rest
            // 5dp each; with a single row the first-row branch wins, so it ends with 5dp, not
            // 10dp.
            if (position == 0) {
                topMargin = 0.dpToPx<Int>()
                bottomMargin = 5.dpToPx<Int>()
            } else if (position == itemCount - 1) {
                topMargin = 5.dpToPx<Int>()
                bottomMargin = 10.dpToPx<Int>()
            } else {
                val margin = 5.dpToPx<Int>()
                topMargin = margin
                bottomMargin = margin
            }
        }

        with(holder.preview) {
            // A null preview becomes an empty string, which is still looked up in and added to
            // previewList like any URL.
            val url = dataList[position].preview?.replace("\\", "/") ?: ""

           if (!show) {
               // 進房或是Ws送資料來時，判斷如果這張圖從來沒有被加入管替內，因為這張圖代表是這次新推過來的熱圖，
               // 這時候才需要一次圖片一次呈現的效果，否則給一般載圖效果即可
               if (!previewList.contains(url)) {
                   // The URL is recorded in the callback, not before the call.
                   MxViewAnimationUtil.setBeautyImg(this, url) {
                       previewList.add(url)
                   }

               } else {

                   Glide.with(this.context)
                       .load(ImgHostUrl(url))
                       .into(this)
               }

           } else {
               // 進到熱門房間頁面的第一次呈現使用一次圖片一次呈現的效果，並且把這次的圖片網址都加到管替裏面
               MxViewAnimationUtil.setBeautyImg(this, url) {
                   previewList.add(url)
               }
           }
        }

        with(item) {
            // 公開房開直播中、私密房只顯示私密房icon、賽事房顯示賽事圖
            if (mode == 3) {
                holder.isSport.visibility = View.GONE

                if (isPrivate == 0) {
                    with(holder.isLive) {
                        background = GradientDrawable().apply {
                            setColor(ContextCompat.getColor(mContext, R.color.sm_color_ff0000))
                            setCornerRadius(5.dpToPx<Float>())
                        }
                        text = "LIVE"
                        // A 4dp white dot placed left of the LIVE text; setBounds is needed
                        // because setCompoundDrawables uses the bounds as given.
                        GradientDrawable().apply {
                            setShape(GradientDrawable.OVAL)
                            setSize(4.dpToPx<Int>(), 4.dpToPx<Int>())
                            setColor(ContextCompat.getColor(mContext, R.color.sm_color_white))
                            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        }.let {
                            setCompoundDrawables(it, null, null, null)
                        }
                        compoundDrawablePadding = 4.dpToPx<Int>()

                        visibility = View.VISIBLE
                    }
                    holder.isPrivate.visibility = View.GONE
                } else {
                    holder.isLive.visibility = View.GONE
                    holder.isPrivate.visibility = View.VISIBLE
                }

            } else {
                holder.isLive.visibility = View.GONE
                holder.isPrivate.visibility = View.GONE
                holder.isSport.visibility = View.VISIBLE
                // If pt is null, unknown or has no drawableRes, the image view keeps whatever
                // resource an earlier bind left on it.
                item.pt?.let{ Sport.getEnum(it) }?.let{
                    it.drawableRes?.let{ holder.isSport.setImageResource(it) }
                }
            }

            // top 值小於1的不顯示
            top?.let {
                // INVISIBLE rather than GONE keeps the label's space for null or non-positive
                // ranks.
                holder.top.visibility = if (it > 0) View.VISIBLE else View.INVISIBLE
            }?: run { holder.top.visibility = View.INVISIBLE }

            // For example, top 3 gives "Top\n3" with the 3 in bold; non-positive or null gives an
            // empty string.
            holder.top.text = top?.takeIf { it > 0 }?.let { toTopString(it) } ?: ""

            (if (showPeople) {
                holder.people.visibility = View.VISIBLE
                holder.people.text = Constant.decimalFormat(people ?: 0)
                holder.people
            } else {
                holder.people.visibility = View.GONE
                null
            })?.apply {
                setPeopleDrawable(this)
                compoundDrawablePadding = 5.dpToPx<Int>()
            }


            holder.liveName.apply {
                text = item.liveName
                // One dimension serves as both width and height of the language icon; a null or
                // unknown liveLang passes a null icon.
                val size =
                    SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_beauty_item_liveLang_size)

                setDrawable(size,
                    size,
                    liveLang?.let { LiveLang.getEnum(it)?.icon },
                    0)
            }

            // Only the first card shows the current-room background and message.
            if (position == 0) {
                holder.currentViewBg.visibility = View.VISIBLE
                holder.currentViewMsg.visibility = View.VISIBLE
            } else {
                holder.currentViewBg.visibility = View.GONE
                holder.currentViewMsg.visibility = View.GONE
            }

            // The listener is read at bind time, so a listener set later only reaches cards bound
            // after that.
            holder.bind(position, dataList, listener)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val preview: AppCompatImageView = itemView.findViewById(R.id.sm_iv_preview)
        val top: TextView = itemView.findViewById(R.id.sm_tv_top)
        val people: TextView = itemView.findViewById(R.id.sm_tv_people)
        val liveName: TextView = itemView.findViewById(R.id.sm_tv_liveName)
        val isLive: TextView = itemView.findViewById(R.id.sm_tv_isLive)
        val isPrivate: ImageView = itemView.findViewById(R.id.sm_iv_isPrivate)
        val isSport: ImageView = itemView.findViewById(R.id.sm_iv_isSport)
        val currentViewBg: View = itemView.findViewById(R.id.sm_v_current_room)
        val currentViewMsg: TextView = itemView.findViewById(R.id.sm_tv_current_room)
        val mask: MxImageView = itemView.findViewById(R.id.sm_iv_mask)

        fun bind(position: Int, dataList: List<WsData.RoomDataItem>, listener: OnItemClickListener?) {
            // The adapter's own list is passed, so the listener sees its contents at click time,
            // not at bind time.
            itemView.setCustomClickListener(ClickType(BeautyHotAdapterViewHolderBindClosure(listener, position, dataList)))
        }
    }

    override fun getItemCount(): Int {
        return if (dataList.size > 0) dataList.size else 1
    }

    fun update(
        dataList: List<WsData.RoomDataItem>,
        show: Boolean = false) {

        // show true forgets every URL so all images animate; otherwise only URLs present both
        // before and in the new data are kept, e.g. old {a,b} and new {b,c} keep b, so only c
        // animates.
        if (show) {
            previewList.clear()
        } else {
            val oldList = previewList.toList()
            previewList.clear()

            dataList.onEach {
                val url = it.preview?.replace("\\", "/") ?: ""
                if (oldList.contains(url)) {
                    previewList.add(url)
                }
            }
        }

        // previewList is rebuilt from the incoming list before the rows are replaced.
        this.dataList.clear()
        this.dataList.addAll(dataList)
        this.show = show

        notifyDataSetChanged()
    }

    /**
     * Exposes the backing list itself as read-only, so it reflects later updates.
     */
    val datas: List<WsData.RoomDataItem>
        get() = dataList

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {

        fun onItemClick(position: Int, dataList: List<WsData.RoomDataItem>)
    }

    /**
     * Offset 4 is the length of "Top\n", so the bold span covers just the digits.
     */
    private fun toTopString(top: Int): SpannableStringBuilder = "Top\n%s".format(top).let {
        SpannableStringBuilder().append(it).let { ssb ->
            (if (top > 0) ssb else null)?.also { _ssb ->
                _ssb.setSpan(
                    StyleSpan(Typeface.BOLD),
                    4,
                    it.length, // exclusive
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            ssb
        }
    }

    /**
     * Posted so the TextView has been measured; the scale is 0.75 × its height ÷ the bitmap
     * height, e.g. a 40px view and a 20px bitmap give 1.5, a 30px-tall icon.
     */
    private fun setPeopleDrawable(people: TextView) {
        ContextCompat.getDrawable(mContext, R.drawable.sm_icon_people)?.also { drawable ->
            people.post {
                drawable.toBitmap().also { bitmap ->
                    Matrix().let { matrix ->

                        (people.measuredHeight * 0.75f / bitmap.height).also {
                            matrix.setScale(it, it)
                        }

                        Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            matrix,
                            true
                        )
                    }.let { newBitmap ->
                        BitmapDrawable(people.resources, newBitmap).apply {
                            // Bounds come from the scaled bitmap's size in the view's resource
                            // density, since setCompoundDrawables uses the bounds as set.
                            setBounds(
                                0, 0,
                                intrinsicWidth,
                                intrinsicHeight
                            )
                        }
                    }.also { people.setCompoundDrawables(it, null, null, null) }
                }.recycle()
            }
        }
    }

}
