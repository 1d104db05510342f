/*
 * Shows one tab's contents in a RecyclerView, either as emoji bitmaps or as captioned stickers,
 * and reports taps through OnItemClickListener. update replaces the list and sets isEmoji, which
 * decides the single view type used for every row, so one list never mixes both kinds. Stickers
 * with an apngPath can be selected. selectPosition holds that row, and the click handler redraws
 * the new and the previous row directly through the attached RecyclerView rather than refreshing
 * the whole list. onAttachedToRecyclerView must run before any bind, since it sets rv and the
 * touch colour that the holders read.
 */
package net.ku.sm.activity.view.talk

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import net.ku.sm.R
import net.ku.sm.data.Sticker
import net.ku.sm.data.emojiMap
import net.ku.sm.data.putAndGetEmojiMap
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.getLocale
import net.ku.sm.value.SMLocale

/**
 * Public type codes with the same values as the private TYPE_EMOJI and TYPE_STICKER in the
 * companion object.
 */
const val STICKER_TYPE_EMOJI = 1

const val STICKER_TYPE_STICKER = 2

/**
 * defaultColor is applied as the caption text colour of every sticker row on bind.
 */
class StickerListAdapter(private val defaultColor: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for all positions. It is internal so the position-lookup function object can
     * read it, and update replaces its contents wholesale.
     */
    internal val dataList = ArrayList<Sticker>()

    /**
     * Set only by update. getItemViewType derives the same type for every position from it.
     */
    var isEmoji = true
        private set

    private var listener: OnItemClickListener? = null
    private lateinit var rv: RecyclerView
    /**
     * Read by both holders for press and selection backgrounds. Delegates.notNull throws if it is
     * read before onAttachedToRecyclerView assigns it.
     */
    private var touchBgColor by Delegates.notNull<Int>()
    /**
     * Starts at the smaller sizes, a 22 dp icon and a 32 dp row, taken from the system display
     * metrics. updateEmojiItemSize may switch them.
     */
    private var emojiItemIconSize: Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 22f,
            Resources.getSystem().displayMetrics
        ).toInt()
    private var emojiItemHeight: Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 32f,
            Resources.getSystem().displayMetrics
        ).toInt()
    /**
     * Minimum height of each sticker row: 80 dp until updateStickerItemHeight replaces it with a
     * pixel value.
     */
    private var stickerHeight: Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 80f,
            Resources.getSystem().displayMetrics
        ).toInt()
    private var smLocal = SMLocale.CN

    /**
     * Row of the currently selected animated sticker, or -1 when none is selected.
     */
    internal var selectPosition = -1

    /**
     * Clears the selection and rebinds every row, so any old highlight disappears.
     */
    fun resetSelect() {
        selectPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Picks emoji sizes from the screen width in dp. For example, 1600 px at density 2.0 is 800
     * dp, which is above 660 and gives a 28 dp icon and a 40 dp row. 1080 px at 2.625 is about 411
     * dp, which gives 22 dp and 32 dp. Only rows bound afterwards use the new values.
     */
    fun updateEmojiItemSize() {
        val dm = Resources.getSystem().displayMetrics
        if (dm.widthPixels / dm.density > 660) {
            emojiItemIconSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                28f,
                Resources.getSystem().displayMetrics
            ).toInt()
            emojiItemHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40f,
                Resources.getSystem().displayMetrics
            ).toInt()

        } else {
            emojiItemIconSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                22f,
                Resources.getSystem().displayMetrics
            ).toInt()
            emojiItemHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                Resources.getSystem().displayMetrics
            ).toInt()
        }
    }

    /**
     * Takes pixels, not dp. Rows pick the value up on their next bind.
     */
    fun updateStickerItemHeight(height: Int) {
        stickerHeight = height
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        rv = recyclerView
        touchBgColor = ContextCompat.getColor(recyclerView.context, R.color.sm_color_99cae1f5)
        smLocal = SMLocale.getEnum(recyclerView.context.getLocale())
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == TYPE_EMOJI) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sm_item_sticker_list_emoji, parent, false)
            EmojiHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sm_item_sticker_list_sticker, parent, false)
            StickerHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isEmoji) {
            TYPE_EMOJI
        } else {
            TYPE_STICKER
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = dataList[position]
        when (holder.itemViewType) {
            TYPE_EMOJI -> {
                val h = (holder as? EmojiHolder) ?: return
                // Row and icon sizes are set on every bind, so values changed by
                // updateEmojiItemSize also reach recycled views.
                h.rootView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    emojiItemHeight
                )
                val image = h.image
                image.layoutParams = LinearLayout.LayoutParams(
                    emojiItemIconSize,
                    emojiItemIconSize
                )
                // The bitmap is looked up in emojiMap by code. On a miss, putAndGetEmojiMap(item)
                // supplies it.
                image.setImageBitmap(emojiMap[item.code] ?: putAndGetEmojiMap(item))
                h.bind(item, listener)
            }

            TYPE_STICKER -> {
                val h = (holder as? StickerHolder) ?: return
                h.itemView.minimumHeight = stickerHeight
                val image = h.image
                val maxSize = image.context.resources
                    .getDimensionPixelSize(R.dimen.sm_beauty_room_emoji_list_sticker_img_size)
                // Reuses the inflated image's existing layout params when it has them; otherwise
                // it creates square LinearLayout params of the dimension size.
                image.layoutParams = image.layoutParams?.let {
                    it.width = maxSize
                    it.height = maxSize
                    it
                } ?: LinearLayout.LayoutParams(maxSize, maxSize)
                // Passes whether this row is the selected one, plus a lookup that maps a position
                // back to its sticker, or to null when out of range.
                item.loadSticker(
                    image, position == selectPosition,
                    position, h
                ) { dataList.getOrNull(it) }
                h.text.text = item.text
                h.text.setTextColor(defaultColor)
                h.bind(item, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun update(
        dataList: List<Sticker>, isEmoji: Boolean
    ) {
        this.isEmoji = isEmoji
        this.dataList.clear()
        this.dataList.addAll(dataList)
        resetSelect()
    }

    inner class StickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.sm_iv_item_sticker_image)
        val text: TextView = itemView.findViewById(R.id.sm_tv_item_sticker_text)

        fun bind(
            item: Sticker, position: Int
        ) {
            // On bind, the background follows the selection. The touch callbacks show the touch
            // colour on press and restore the selection colour on release.
            updateItemBg(position == selectPosition)
            itemView.touchChangeSetting({
                itemView.setBackgroundColor(touchBgColor)
            }, {
                updateItemBg(position == selectPosition)
            })
            itemView.setOnClickListener {
                // Captured first, so the previously selected row can still be redrawn after
                // selectPosition changes.
                val lastSelectPosition = selectPosition
                // The listener is told only when this click does not select an animated sticker
                var notifyListener = true
                // Only animated stickers toggle the selection. Tapping a new one selects and
                // highlights it, and tapping the selected one clears the selection to -1. For
                // other stickers, selectPosition is left unchanged.
                if (item.apngPath != null) {
                    if (position != selectPosition) {
                        selectPosition = position
                        item.loadSticker(
                            image, true, position, this
                        ) { dataList.getOrNull(it) }
                        updateItemBg(true)
                        notifyListener = false
                    } else {
                        selectPosition = -1
                    }
                }
                // Redraws the row that was selected before this click as unselected. For example,
                // with row 2 selected, tapping animated row 5 sets selectPosition to 5 and row 2
                // is redrawn here. Tapping row 5 again sets -1 and redraws row 5 itself.
                if (-1 != lastSelectPosition) {
                    val data = dataList.getOrNull(lastSelectPosition)
                    val vh = rv.findViewHolderForAdapterPosition(
                        lastSelectPosition
                    )
                    val holder = vh as? StickerHolder
                    // If the old row's holder is not on screen, or its data is gone, a normal
                    // rebind of that position is requested instead.
                    if (data == null || holder == null) {
                        notifyItemChanged(lastSelectPosition, null)
                    } else {
                        data.loadSticker(
                            holder.image, false, position,
                            this, StickerListAdapterStickerHolderBindClosure1x3x2(this@StickerListAdapter)
                        )
                        holder.updateItemBg(false)
                    }
                }
                // Selecting an animated sticker does not report a click. Deselecting it, or
                // tapping a sticker without apngPath, reports the item with isEmoji false.
                if (notifyListener) {
                    listener?.onItemClick(item, false)
                }
            }
        }

        fun updateItemBg(isSelect: Boolean) {
            if (!isSelect) {
                itemView.setBackgroundColor(Color.TRANSPARENT)
            } else {
                itemView.setBackgroundColor(touchBgColor)
            }
        }
    }

    /**
     * Emoji rows have no selection state. Each bind resets the background to transparent, and
     * every tap reports the item with isEmoji true.
     */
    inner class EmojiHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: LinearLayout = itemView.findViewById(R.id.sm_ll_item_sticker)
        val image: ImageView = itemView.findViewById(R.id.sm_iv_item_sticker_image)

        fun bind(
            item: Sticker, listener: OnItemClickListener?
        ) {
            itemView.setOnClickListener {
                listener?.onItemClick(item, true)
            }
            itemView.setBackgroundColor(Color.TRANSPARENT)
            itemView.touchChangeSetting({
                itemView.setBackgroundColor(touchBgColor)
            }, {
                itemView.setBackgroundColor(Color.TRANSPARENT)
            })
        }
    }

    interface OnItemClickListener {
        fun onItemClick(data: Sticker, isEmoji: Boolean)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    companion object {
        private const val TYPE_EMOJI = 1
        private const val TYPE_STICKER = 2
    }
}
