/*
 * Fills a RecyclerView with one row per Menu, inflated from itemview_new_main_menu: Glide loads
 * the icon from menu.icon, the name goes into tvName, and the divider under the final row is
 * hidden. A tap on a row passes that row's Menu to the OnItemClickListener given to the
 * constructor.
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
import com.bumptech.glide.Glide
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.bean.Menu

class MenuAdapter(
    val menuList: List<Menu>,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    private var context: Context? = null

    interface OnItemClickListener {
        fun onItemClick(item: Menu?)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIcon: AppCompatImageView = itemView.findViewById(R.id.imgIcon)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val llLine: LinearLayout = itemView.findViewById(R.id.llLine)

        fun bind(item: Menu?, listener: OnItemClickListener) {
            // This runs on every bind, so a recycled holder replaces its old listener and reports
            // the item it now shows.
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.itemview_new_main_menu, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = menuList[position]
        holder.bind(menu, listener)

        //load icon
        Glide.with(AppApplication.applicationContext)
            .load(menu.icon)
            .into(holder.imgIcon)

        holder.tvName.text = menu.name

        // Only the final row hides its divider. INVISIBLE keeps the divider's space, so with 4
        // items the row at position 3 keeps its height but shows no line.
        if (menuList.isNotEmpty() && menuList.size -1 == position)
            holder.llLine.visibility = View.INVISIBLE
    }

    override fun getItemCount(): Int {
        return menuList.size
    }
}
