/*
 * Shows Menu rows as a single-choice list with a radio-style icon, and checks the row at
 * selectedPos. Each bound view carries its position in a tag. A tap reads that tag, redraws the
 * old and new selected rows through notifyItemChanged and then hands the Menu to the listener
 * lambda. setSelectedPos lets the caller choose the checked row without notifying the list.
 */
package net.ku.ku.activity.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.R
import net.ku.ku.data.bean.Menu

class MenuSelectionAdapter(
    val menuList: List<Menu>,
    val listener:((menu: Menu) -> Unit)
) : RecyclerView.Adapter<MenuSelectionAdapter.ViewHolder>() {

    private var context: Context? = null
    /**
     * This starts at 0, so the first row is checked until a tap or setSelectedPos changes it.
     */
    private var selectedPos: Int = 0

    var oldSelectedPos: Int = 0

    interface OnItemClickListener {
        fun onItemClick(item: Menu)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIcon: AppCompatImageView = itemView.findViewById(R.id.imgIcon)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val llLine: LinearLayout = itemView.findViewById(R.id.llLine)

        fun bind(item: Menu) {
            itemView.setOnClickListener { v ->
                oldSelectedPos = selectedPos
                // This reads the tag set in onBindViewHolder. For example, with row 0 checked,
                // tapping row 2 sets old to 0 and selected to 2, so both rows rebind and only row
                // 2 stays checked.
                selectedPos = v.getTag(R.id.viewHolder_position) as Int
                notifyItemChanged(oldSelectedPos)
                notifyItemChanged(selectedPos)

                listener.invoke(item)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.itemview_login_menu, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = menuList[position]
        holder.bind(menu)
        // The tag is set on every bind because the click handler takes the position from it.
        holder.itemView.setTag(R.id.viewHolder_position, position)

        holder.tvName.text = menu.name

        //set selection
        holder.imgIcon.setImageResource(R.drawable.btn_radio_selector)
        holder.imgIcon.isSelected = selectedPos == position

        if (position < itemCount -1)
            holder.llLine.visibility = View.VISIBLE
        else
            holder.llLine.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    fun setSelectedPos(position: Int) {
        selectedPos = position
        oldSelectedPos = position
    }
}
