/*
 * Shows menu entries as rows with an icon and a name, and forwards taps with the Menu item. The
 * logout entry is found by matching its name against the localized string. It gets a shorter
 * height, margins, a special background and no divider. The entry whose noStr is KU_INDEX_NICKNAME
 * shows account and nickname instead of the name. Icons load through Glide with the context
 * captured at attach time.
 */
package net.ku.ku.activity.main.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.bean.Menu

class MainMenuAdapter(private val menuList: List<Menu>, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<MainMenuAdapter.ViewHolder>() {
    /**
     * Stays null until the adapter is attached; binds before that skip the icon load.
     */
    private var context: Context? = null

    interface OnItemClickListener {
        fun onItemClick(item: Menu)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_new_main_menu, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = menuList[position]
        holder.bind(item, listener)

        context?.apply {
            Glide.with(this)
                .load(item.icon)
                .into(holder.imgIcon)
        }

        holder.tvName.text = item.name

        // New params are built on each bind, so settings from a previously bound item don't carry
        // over.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The match relies on the item name equalling the current locale's logout text.
        if (item.name == AppApplication.applicationContext.getString(R.string.main_logout)) {
            // 38dp plus 6dp above and below totals 50dp, the same space as a regular row.
            params.height = AppApplication.convertDpToPixel(AppApplication.applicationContext, 38)
            val top = AppApplication.convertDpToPixel(AppApplication.applicationContext, 6)
            params.setMargins(0, top, 0, top)
            holder.rlItem.setBackgroundResource(R.drawable.btn_logout_background)
            holder.llLine.visibility = View.INVISIBLE
        } else {
            params.height = AppApplication.convertDpToPixel(AppApplication.applicationContext, 50)
            // Clears any logout background left on a recycled holder.
            holder.rlItem.setBackgroundResource(0)
            holder.llLine.visibility = View.VISIBLE
        }
        params.gravity = Gravity.CENTER_VERTICAL
        holder.rlItem.layoutParams = params

        // Account and nickname are shown only for this entry and are hidden on every other row.
        if (item.noStr == "KU_INDEX_NICKNAME") {
            holder.tvName.visibility = View.GONE
            holder.tvAccount.visibility = View.VISIBLE
            holder.tvNickname.visibility = View.VISIBLE
            holder.tvAccount.text = item.account
            holder.tvNickname.text = item.nickname
        } else {
            holder.tvAccount.visibility = View.GONE
            holder.tvNickname.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIcon: AppCompatImageView = itemView.findViewById(R.id.imgIcon)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvAccount: TextView = itemView.findViewById(R.id.tvAccount)
        val tvNickname: TextView = itemView.findViewById(R.id.tvNickname)
        val rlItem: RelativeLayout = itemView.findViewById(R.id.rlItem)
        val llLine: View = itemView.findViewById(R.id.llLine)

        fun bind(item: Menu, listener: OnItemClickListener) {
            itemView.setOnClickListener {
                listener.onItemClick(item)
            }
        }
    }
}
