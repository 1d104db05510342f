/*
 * Drives the row of sticker menu tabs. Each StickerMenu shows its icon, plus an extra marker when
 * its first sticker has an apngPath, and the selected tab gets a highlight. Selecting a tab,
 * whether by click or through updateSelectPosition, stores selectPosition, passes the tab's
 * contents to OnItemClickListener with isEmoji as the inverse of config.isSticker, and rebinds
 * everything. When expand is true, one extra position past the data is shown as an empty item.
 * onAttachedToRecyclerView must run before binding, because mContext is read there.
 */
package net.ku.sm.activity.view.talk

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R
import net.ku.sm.data.Sticker
import net.ku.sm.data.StickerMenu
import net.ku.sm.util.extensions.touchChangeSetting

class StickerMenuAdapter(val menuMode: StickerMenuMode) :
    RecyclerView.Adapter<StickerMenuAdapter.ViewHolder>() {

    /**
     * Set in onAttachedToRecyclerView. Because it is lateinit, reading it earlier throws.
     */
    lateinit var mContext: Context

    private val dataList = mutableListOf<StickerMenu>()
    var itemHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        45f,
        Resources.getSystem().displayMetrics
    ).toInt()
    /**
     * Assigned as every item's width on bind. The default of -1 equals
     * ViewGroup.LayoutParams.MATCH_PARENT.
     */
    var itemWidth: Int = -1
    var expand: Boolean = false //是否要多出最後一個 item 展開面板

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val menu: ImageView = itemView.findViewById(R.id.sm_iv_item_sticker_menu)
        val ani: ImageView = itemView.findViewById(R.id.sm_iv_item_sticker_ani)
    }

    // 选择项监听
    private var listener: OnItemClickListener? = null
    /**
     * Index of the highlighted tab. update resets it to 0 without calling the listener.
     */
    var selectPosition = 0

    /**
     * Returns the first tab whose contents hold a sticker with this code. For example, with 3 tabs
     * and the code only in tab 1, the result is 1. The range includes dataList.size, where
     * getOrNull yields null, so a code that is not found ends in null.
     */
    fun findMenuPositionByCode(code: String): Int? {
        for (i in 0..dataList.size) {
            val gift = dataList.getOrNull(i) ?: return null //not found will break
            if (gift.contents.any { it.code == code }) return i
        }
        return null
    }

    /**
     * Unlike a click, this calls the listener and rebinds even when the position is already
     * selected. An out-of-range position is ignored.
     */
    fun updateSelectPosition(position: Int) {
        val data = dataList.getOrNull(position) ?: return
        selectPosition = position
        listener?.onItemClick(data.contents, !data.config.isSticker)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(data: List<Sticker>, isEmoji: Boolean)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerMenuAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sm_item_sticker_menu, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions past the data, such as the extra expand item, have their image, touch handling
        // and background cleared, since the holder may be a recycled tab.
        val data = dataList.getOrNull(position)
        if (data == null) {
            holder.menu.setImageResource(0)
            holder.itemView.setOnTouchListener(null)
            holder.itemView.setOnClickListener(null)
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            return
        }
        val sample = data.contents.firstOrNull()

        if (sample?.apngPath != null) {
            holder.ani.visibility = View.VISIBLE
        } else {
            holder.ani.visibility = View.GONE
        }
        holder.menu.apply {
            // The first tab's icon is 24 dp; every other tab's icon is 35 dp.
            val theSize = if (position == 0) {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f,
                    Resources.getSystem().displayMetrics
                ).toInt()

            } else {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    35f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            }
            layoutParams = layoutParams.apply {
                width = theSize
                height = theSize
            }
            setImageURI(data.resPath)
        }
        holder.itemView.apply {
            layoutParams = layoutParams.apply {
                width = itemWidth
                height = itemHeight
            }
            val selectedColor = ContextCompat.getColor(mContext, R.color.sm_color_cae1f5)
            setBackgroundColor(
                if (selectPosition == position)
                    selectedColor
                else
                    0
            )

            // The selected tab gets no touch feedback. Other tabs take a press colour that depends
            // on whether menuMode is Live, and turn transparent on release.
            if (position == selectPosition) {
                setOnTouchListener(null)
            } else {
                touchChangeSetting(
                    touchDown = {
                        setBackgroundColor(
                            ContextCompat.getColor(
                                mContext,
                                if (menuMode == StickerMenuMode.Live)
                                    R.color.sm_color_56000000
                                else
                                    R.color.sm_color_16000000
                            )
                        )
                    },
                    touchUp = {
                        setBackgroundColor(Color.TRANSPARENT)
                    }
                )
            }

            setOnClickListener {
                if (selectPosition == position) return@setOnClickListener
                selectPosition = position

                listener?.onItemClick(data.contents, !data.config.isSticker)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size + if (expand) 1 else 0
    }

    /**
     * Replaces all tabs and selects the first, but does not call the listener. Call
     * updateSelectPosition to report the first tab's contents.
     */
    fun update(dataList: List<StickerMenu>) {
        selectPosition = 0
        this.dataList.clear()
        this.dataList.addAll(dataList)

        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
