/*
 * Shows a vertical list of game categories whose rows split the list's measured height evenly,
 * each with a title and a Glide-loaded icon, and one row marked selected. The selection is kept in
 * two places that move together: the isSelect flag on each GameCategoryItem and the
 * itemSelectIndex field. A row tap updates both, calls OnItemClickListener and rebinds the old
 * row, while setSelect does the same on request without calling the listener. Row heights stay 0
 * until onAttachedToRecyclerView has stored the RecyclerView.
 */
package net.ku.ku.activity.gameList.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.data.bean.GameCategoryItem

class GameCategoryAdapter(
    private var context: Context?,
    private val gameItemList: List<GameCategoryItem>,
    private val mListener: OnItemClickListener,
) :
    RecyclerView.Adapter<GameCategoryAdapter.ViewHolder>() {

    /**
     * Index of the selected row, or -1 before anything is selected; the first bind or setSelect
     * call replaces -1, and from then on taps and setSelect move it together with the isSelect
     * flags.
     */
    private var itemSelectIndex = -1
    private var isUseMinHeight = false
    /**
     * Stored on attach; onBindViewHolder reads its measuredHeight to share out row heights, so
     * rows bound before it is set get height 0.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Called on a tap on an unselected row; the second argument is true when the tapped row comes
     * after the current selection and false when it comes before it.
     */
    interface OnItemClickListener {
        fun onItemClick(categoryItem: GameCategoryItem, goUp: Boolean)
    }

    /**
     * Replaces the constructor context with the RecyclerView's, so Glide and the dp conversion use
     * the attached view's context.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.context = recyclerView.context
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.itemview_game_category, parent, false)
        return ViewHolder(view)
    }

    /**
     * Builds new LinearLayout params on every bind, so height and margins are recomputed from the
     * current list height each time a row is bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val leftMargin = 0
        val topMargin = 0
        val rightMargin = 0
        var bottomMargin: Int

        val gridMarginTop = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_category_margin)
        val gridMarginBottom = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom)

        // 0 while the list is not attached or not yet measured.
        val parentHeight = recyclerView?.measuredHeight ?: 0

        val minItemHeight = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_category_min_height)

        // Items share the list's height evenly; no height until attached
        val actualHeight: Int = if (recyclerView == null) 0 else (parentHeight - ((itemCount - 1) * gridMarginTop + gridMarginBottom)) / itemCount
        isUseMinHeight = false

        // For example, a 1000 px list with 5 rows, 10 px gaps and a 20 px bottom margin gives
        // (1000 - (4 * 10 + 20)) / 5 = 188 px per row; the gaps and bottom margin are taken out
        // before dividing, so rows and margins together fill the list.
        params.height = actualHeight
        // Only the last row gets the larger bottom margin; every other row is followed by the
        // category margin.
        bottomMargin = if (position == itemCount - 1) gridMarginBottom else gridMarginTop
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)

        holder.itemView.layoutParams = params

        val itemData = gameItemList[position]
        holder.title.text = itemData.title
        // The hot category shows the icon full size, fish and e-sports are scaled down a little, and
        // all others shrink to 0.75.
        holder.icon.scaleX = when (itemData.category) {
            IndexFragmentKt.GAME_TYPE_HOT -> 1.0f
            IndexFragmentKt.GAME_TYPE_FISH -> 0.8f
            IndexFragmentKt.GAME_TYPE_ESPORT -> 0.85f
            else -> 0.75f
        }
        holder.icon.scaleY = when (itemData.category) {
            IndexFragmentKt.GAME_TYPE_HOT -> 1.0f
            IndexFragmentKt.GAME_TYPE_FISH -> 0.8f
            IndexFragmentKt.GAME_TYPE_ESPORT -> 0.85f
            else -> 0.75f
        }

        val screenHeight = AppApplication.applicationContext.resources.displayMetrics.heightPixels

        val defaultWidth = (screenHeight * 0.03).toInt()
        val defaultHeight = (screenHeight * 0.03).toInt()

        // The icon box is 3% of screen height but never less than 18 dp: a 2000 px tall screen
        // gives 60 px, and when 18 dp is larger than that the 18 dp size wins.
        val imageParams = holder.icon.layoutParams
        imageParams.width = Math.max(defaultWidth, AppApplication.convertDpToPixel(context, 18))
        imageParams.height = Math.max(defaultHeight, AppApplication.convertDpToPixel(context, 18))

        // With no context the icon is not loaded and the view keeps whatever image it last showed.
        if(context != null){
            Glide.with(context!!)
                .load(itemData.iconId)
                .into(holder.icon)
        }

        // With nothing selected yet, the first bind marks row 0, whichever position is being
        // bound.
        if (itemSelectIndex == -1) {
            gameItemList[0].isSelect = true
            itemSelectIndex = 0
        }

        holder.itemView.isSelected = itemData.isSelect

        // The handler uses the position captured at this bind and does nothing when that row is
        // already selected.
        holder.itemView.setOnClickListener {
            if(itemSelectIndex != position) {
                if (position > itemSelectIndex)
                    mListener.onItemClick(itemData, true)
                else
                    mListener.onItemClick(itemData, false)

                // The flags move before notifyItemChanged, so the rebind of the old row reads
                // isSelect false; the new row is not rebound, its view is marked selected directly
                // below.
                gameItemList[itemSelectIndex].isSelect = false
                gameItemList[position].isSelect = true
                notifyItemChanged(itemSelectIndex)
                itemSelectIndex = position

                it.isSelected = true
            }
        }
    }

    /**
     * Every row uses the same layout, so the type is always 0.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount(): Int {
        return gameItemList.size
    }

    /**
     * Selects a row from outside without calling the listener. With nothing selected yet it marks
     * and rebinds only that row; otherwise it clears the old flag, sets the new one and rebinds
     * both. Asking for the row that is already selected does nothing.
     */
    fun setSelect(position: Int) {
        if(itemSelectIndex == -1){
            gameItemList[position].isSelect = true
            notifyItemChanged(position)
            itemSelectIndex = position
            return
        }
        if(itemSelectIndex != position) {
            gameItemList[itemSelectIndex].isSelect = false
            gameItemList[position].isSelect = true
            notifyItemChanged(itemSelectIndex)
            notifyItemChanged(position)
            itemSelectIndex = position
        }
    }

    /**
     * Finds the title and icon once per created view, so binds only change their contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.tvTitle)
        var icon: ImageView = itemView.findViewById(R.id.ivIcon)
    }
}
