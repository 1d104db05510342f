/*
 * Builds an 11-key numeric keypad inside a RecyclerView. Each position maps to a key label from
 * one of two orders chosen by style, and each cell is sized as a fraction of the parent. A cell
 * shows either a number image or a backspace icon, and every touch is forwarded to an
 * OnItemTouchListener. The adapter must be attached to a KeyboardVIew whose getTextView() is
 * non-null. Otherwise, rebinding does not resize cells and the touch handler returns false for
 * every event.
 */
package net.ku.ku.util.android

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.AppApplication
import net.ku.ku.R

class KeyboardAdapter(private val touchListener: OnItemTouchListener, private val style: Int) : RecyclerView.Adapter<KeyboardAdapter.ViewHolder>() {
    private var typeface: Typeface? = null
    private var keyboardVIew: KeyboardVIew? = null
    /**
     * Used when style is 1; Backspace is last here and gets double height in setOldItem.
     */
    private val keyList_old = arrayOf("1", "6",
            "2", "7",
            "3", "8",
            "4", "9",
            "5", "0",
            "Backspace")

    /**
     * Used for every style other than 1; Backspace sits at index 5, and "0" at index 10 gets
     * double width in setNewKeyItem.
     */
    private val keyList_new = arrayOf("1", "2", "3", "4", "5", "Backspace", "6", "7", "8", "9", "0")

    companion object {
        const val CONFIRM = "Confirm"
        const val BACKSPACE = "Backspace"
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        typeface = Typeface.createFromAsset(AppApplication.applicationContext.assets, "Arial.ttf")

        // If the RecyclerView is another type, keyboardVIew stays null.
        if ((recyclerView is KeyboardVIew)) {
            keyboardVIew = recyclerView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_keyboard, parent, false)
        // Each cell is one sixth of the parent width and half its height, for example 100x100 in a
        // 600x200 parent.
        val width = parent.width / 6
        val height = parent.height / 2
        view.layoutParams = RecyclerView.LayoutParams(width, height)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Fresh layout params on every bind keep the doubling in setOldItem and setNewKeyItem from
        // compounding on a recycled holder. This reset only happens when keyboardVIew is set.
        this.keyboardVIew?.let {
            val width = it.width / 6
            val height = it.height / 2
            holder.itemView.layoutParams = RecyclerView.LayoutParams(width, height)
        }

        // Style 1 selects the old order, while 0 and any other value use the new one; getItemCount
        // must follow the same choice.
        when (style) {
            1 -> setOldItem(holder, position)
            0 -> setNewKeyItem(holder, position)
            else -> setNewKeyItem(holder, position)
        }
    }

    private fun setOldItem(holder: ViewHolder, position: Int) {
        val item = keyList_old[position]
        holder.bind(item, touchListener)
        // The Backspace cell's height is doubled, 100 to 200 in the example above, so it spans two
        // cell heights.
        if (item == BACKSPACE) {
            holder.imgBackspace.visibility = View.VISIBLE
            holder.itemView.layoutParams.run {
                height *= 2
                holder.itemView.layoutParams = this
            }
        } else {
            // The drawable is resolved by name, so label "5" loads ic_btn_number_5.
            val resId = AppApplication.getResourceId("ic_btn_number_$item", R.drawable::class.java)
            holder.imgKey.setImageResource(resId)
            holder.imgKey.visibility = View.VISIBLE
        }
    }

    private fun setNewKeyItem(holder: ViewHolder, position: Int) {
        val item = keyList_new[position]
        holder.bind(item, touchListener)

        when (item) {
            "0" -> {
                holder.itemView.layoutParams.run {
                    // Key 0 spans two cell widths, 100 to 200 in the example above.
                    width *= 2
                    holder.itemView.layoutParams = this
                }
                // Key 0 shows imgKey with its own number image.
                val resId = AppApplication.getResourceId("ic_btn_number_$item", R.drawable::class.java)
                holder.imgKey.setImageResource(resId)
                holder.imgKey.visibility = View.VISIBLE
            }
            BACKSPACE -> holder.imgBackspace.visibility = View.VISIBLE
            else -> {
                val resId = AppApplication.getResourceId("ic_btn_number_$item", R.drawable::class.java)
                holder.imgKey.setImageResource(resId)
                holder.imgKey.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return when (style) {
            1 -> keyList_old.size
            0 -> keyList_new.size
            else -> keyList_new.size
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: String)
    }

    interface OnItemTouchListener {
        fun onItemTouch(v: View, item: String, event: MotionEvent)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgKey = itemView.findViewById<AppCompatImageView>(R.id.imgKey)!!
        val imgBackspace = itemView.findViewById<AppCompatImageView>(R.id.imgBackspace)!!

        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: String, touchListener: OnItemTouchListener) {
            // Both images are hidden first so that a recycled holder doesn't keep the previous
            // key's icon.
            imgKey.visibility = View.GONE
            imgBackspace.visibility = View.GONE
            // The listener is replaced on each bind, so it captures the current item label.
            itemView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    v ?: return false
                    event ?: return false
                    keyboardVIew?.getTextView() ?: return false
                    when (event.action) {
                        // A press tints the cell and release or cancel restores white, while move
                        // events leave the color unchanged.
                        MotionEvent.ACTION_DOWN -> itemView.setBackgroundColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_d8f9ff))
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> itemView.setBackgroundColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorWhite))
                    }
                    // Every event, including moves, reaches the listener, and returning true keeps
                    // the rest of the gesture coming to this view.
                    touchListener.onItemTouch(v, item, event)
                    return true
                }
            })
        }
    }
}
