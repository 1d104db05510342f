/*
 * Shows the member menu as a RecyclerView list whose rows can unfold a nested sub-list, and
 * forwards row and sub-item clicks to an OnItemListener. The caller supplies Menu lists through
 * updateView or updateSpecificView. onBindViewHolder styles each row from its Menu flags and saved
 * preference hints. Unfolding is driven by a one-shot Menu.expand request plus mExpandIndex, which
 * records the row currently unfolded. Each bind builds a fresh SubMemberAdapter for that row's
 * subCategoryList.
 */
package net.ku.ku.activity.member

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.bean.Menu
import net.ku.ku.util.KuFullHeightListView
import net.ku.ku.util.MxExpandable
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key

class MemberAdapter(
    val context: Context,
    val listener: OnItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var dataList: List<Menu> = ArrayList<Menu>()
    /**
     * Position of the row currently unfolded, or -1 when none is; onBindViewHolder reads it to
     * turn a second expand request on the same row into a collapse.
     */
    var mExpandIndex = -1
    /**
     * Replaced on every bind, so it refers only to the sub-list adapter of the most recently bound
     * row.
     */
    var accountRecordAdapter: SubMemberAdapter? = null
    fun updateView(menuList: List<Menu>) {
        dataList = menuList
        notifyDataSetChanged()
    }

    /**
     * Swaps in the whole list but redraws only one position, so callers should change only that
     * position's data.
     */
    fun updateSpecificView(menuList: List<Menu>, position: Int) {
        dataList = menuList
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.itemview_member_list,
            parent,
            false
        )
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // A fresh paramsText is built on every bind, so the CENTER_IN_PARENT rule added for the
        // logout row cannot carry over to recycled holders.
        val menu = dataList.get(position)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val paramsText = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Both hint flags default to true when no value has been saved yet.
        val mIsShowMemberAutoTransferHint =
            MxSharedPreferences.getSpBoolean(
                AppApplication.applicationContext,
                Key.isShowMemberAutoTransferHint.toString(),
                true)
        val mIsShowMemberAppShareHint =
            MxSharedPreferences.getSpBoolean(
                AppApplication.applicationContext,
                Key.isShowMemberAppShareHint.toString(),
                true)
        if (holder is MyViewHolder) {
            Glide.with(context).load(menu.icon).into(holder.imgIcon)
            // Views are reset to the default row style first, because holders are recycled and may
            // still carry a previous row's logout, margin, hidden or unfolded styling.
            holder.background.visibility = View.VISIBLE
            holder.background.setBackgroundColor(Color.WHITE)
            holder.tvName.text = menu.name
            holder.imgIcon.visibility = View.VISIBLE
            holder.imgNameHint.visibility = View.GONE
            holder.imgIconSpinner.visibility = View.GONE
            holder.imgIconHint.visibility = View.GONE
            holder.viewBottomLine.visibility = View.VISIBLE
            holder.tvName.gravity = Gravity.CENTER_VERTICAL
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            holder.tvName.layoutParams = paramsText
            params.bottomMargin = AppApplication.convertDpToPixel(AppApplication.applicationContext, 0)
            // The logout row shows only red centred text, with no icon, arrow or divider line.
            if (menu.isLogout) {
                holder.imgIcon.visibility = View.GONE
                holder.imgNameHint.visibility = View.GONE
                holder.imgIconSpinner.visibility = View.GONE
                holder.viewBottomLine.visibility = View.GONE
                holder.tvName.gravity = Gravity.CENTER
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.color_FF3B30))
                paramsText.addRule(
                    RelativeLayout.CENTER_IN_PARENT
                )
                holder.tvName.layoutParams = paramsText
            }
            // A 10 dp bottom margin replaces the divider line, separating this row from the next
            // group.
            if (menu.isShowMarginBottom) {
                holder.viewBottomLine.visibility = View.GONE
                params.bottomMargin = AppApplication.convertDpToPixel(AppApplication.applicationContext, 10)
            }
            holder.itemView.layoutParams = params
            holder.bind(menu, position)
            if (menu.noStr == "KU_INDEX_TRANSFER_SETTING") {
                holder.imgNameHint.visibility = if (mIsShowMemberAutoTransferHint) View.VISIBLE else View.GONE
            }
            if (menu.noStr == "KU_INDEX_SHARE") {
                holder.imgNameHint.visibility = if (mIsShowMemberAppShareHint) View.VISIBLE else View.GONE
            }
            if (menu.noStr == "KU_INDEX_TURN") {
                // Only the inner background is hidden; the row itself stays in the list and keeps
                // its click listener.
                if (!menu.isOpenMemberTransfer) {
                    holder.background.visibility = View.GONE
                }
            }
            if (menu.subCategoryList.size > 0) {
                // Traced for row 3: a bind with expand set and mExpandIndex at -1 unfolds it and
                // stores 3. A later bind of row 3 finds mExpandIndex equal to 3 and takes the else
                // branch, collapsing it and resetting to -1, so repeated requests toggle the row.
                if (menu.expand && mExpandIndex != position) {
                    MxExpandable.expand(holder.llSubCategory)
                    holder.background.setBackgroundColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_2882d8
                        )
                    )
                    holder.imgIcon.setImageResource(menu.iconSelected)
                    holder.imgIconSpinner.setImageResource(R.drawable.icon_arrow_collapse_white)
                    holder.viewBottomLine.visibility = View.GONE
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
                    mExpandIndex = position
                } else {
                    holder.background.setBackgroundColor(Color.WHITE)
                    holder.imgIcon.setImageResource(menu.icon)
                    holder.imgIconSpinner.setImageResource(R.drawable.icon_arrow_expand)
                    // The sub-list is made visible just before collapseWithMeasure, which then
                    // runs on a visible view to fold the previously unfolded row.
                    if (mExpandIndex == position) {
                        holder.llSubCategory.visibility = View.VISIBLE
                        mExpandIndex = -1
                    }
                    MxExpandable.collapseWithMeasure(holder.llSubCategory)
                }
                holder.imgIconSpinner.visibility = View.VISIBLE
            } else {
                holder.imgIconSpinner.visibility = View.GONE
            }
            // Clearing expand makes it a one-time request; a later rebind, such as a scroll, shows
            // the row folded unless the caller sets expand again.
            menu.expand = false
        }
    }

    inner class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val background: LinearLayout = itemView.findViewById(R.id.ll_member_item_background)
        val imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        val tvName: TextView = itemView.findViewById(R.id.tvTitle)
        val imgNameHint: ImageView = itemView.findViewById(R.id.imgTitleHint)
        val imgIconSpinner: ImageView = itemView.findViewById(R.id.imgIconSpinner)
        val imgIconHint: ImageView = itemView.findViewById(R.id.imgIconMaintain)
        val viewBottomLine: View = itemView.findViewById(R.id.viewBottomLine)
        val llSubCategory: LinearLayout = itemView.findViewById(R.id.llSubCategory)
        val lvCategoryList: KuFullHeightListView = itemView.findViewById(R.id.lvCategoryList)
        /**
         * Click listeners capture this item and position at bind time, so updateView or
         * updateSpecificView must rebind a row after its data changes.
         */
        fun bind(item: Menu, pos: Int) {
            itemView.setOnClickListener { v ->
                listener.onItemCheck(item, pos)
            }
            accountRecordAdapter = SubMemberAdapter(
                context,
                { type: String ->
                    listener.onSubItemCheck(type, item)
                })
            // The nested list gets a new adapter on every bind instead of reusing the old one; its
            // callback reports the picked type together with the parent Menu.
            accountRecordAdapter?.setSubMemberList(item.subCategoryList)
            lvCategoryList.adapter = accountRecordAdapter
        }
    }

    interface OnItemListener {
        fun onItemCheck(item: Menu,pos: Int)
        fun onSubItemCheck(type: String,item: Menu)
    }
}
