/*
 * Backs a RecyclerView of SchData microphone entries. update copies the given entries into the
 * adapter's own list, records which schId counts as selected, optionally changes full-screen mode,
 * and then rebinds every row. onBindViewHolder sizes each row for the current mode and styles it
 * as selected or unselected. Clicks are passed to the registered OnItemClickListener through
 * ViewHolder.bind. mContext is set only when the adapter is attached to a RecyclerView, and a
 * selected row needs it while binding.
 */
package net.ku.sm.activity.view.sport

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.data.ws.response.WsData.SchData
import net.ku.sm.ui.ShadowImageView
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.value.LiveLang

/**
 * 轉播間麥克風清單物件
 *
 * @constructor
 *
 * @param mIsFullScreen 全螢幕模式
 */
class SportMCListAdapter(private var mIsFullScreen: Boolean = false) :
    RecyclerView.Adapter<SportMCListAdapter.ViewHolder>() {

    /**
     * The adapter's own copy of the entries. getDatas hands out this same instance, so a caller
     * who edits it changes what the adapter shows without any notify call.
     */
    private val dataList: MutableList<SchData> = arrayListOf()
    /**
     * The row whose schId equals this value gets the selected style. With the default of 0, a row
     * is marked only if some entry's schId is 0.
     */
    private var currentSchId = 0
    private var listener: OnItemClickListener? = null
    /**
     * Only the selected-row branch reads this. Binding a selected row before
     * onAttachedToRecyclerView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.sm_item_mc_list, parent, false
        )
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]

        // If LiveLang.getEnum returns null for the entry's liveLang, the generic mic icon is
        // shown.
        holder.icon.setImageResource(LiveLang.getEnum(item.liveLang)?.icon ?: R.drawable.sm_icon_mic)
        holder.liveName.text = item.liveName

        holder.itemView.apply {
            // Row height and icon width are set on every bind. A recycled holder therefore always
            // matches the current mode, whichever mode it was last bound in.
            holder.bg.layoutParams.height = if (mIsFullScreen) {
                resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_item_height_full_screen)
            } else {
                resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_item_height)
            }

            holder.icon.layoutParams.width = if (mIsFullScreen) {
                resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_item_icon_size_full_screen)
            } else {
                resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_item_icon_size)
            }

            // getValue resolves the dimen resource into the TypedValue, and the float property
            // reads its stored value without scaling it to pixels. The textSize setter then treats
            // that number as sp.
            holder.liveName.textSize = with(TypedValue()) {
                if (mIsFullScreen) {
                    resources.getValue(R.dimen.sm_room_mc_list_item_text_size_full_screen, this, true)
                } else {
                    resources.getValue(R.dimen.sm_room_mc_list_item_text_size, this, true)
                }
                float
            }

            // Each branch sets the dot, background, shadow, alpha and touch handling. This stops
            // styles from a previous binding carrying over on recycled holders.
            if (item.schId == currentSchId) {
                holder.dot.visibility = View.VISIBLE
                holder.bg.setImageResource(R.drawable.sm_mc_list_selected_background)
                holder.bg.setShadowColor(ContextCompat.getColor(mContext, R.color.sm_color_white))
                holder.bg.alpha = 0.8f
                holder.itemView.setOnTouchListener(null)
                holder.itemView.setOnClickListener(null)
            } else {
                holder.dot.visibility = View.INVISIBLE
                holder.bg.setImageResource(R.drawable.sm_mc_list_unselected_background)
                holder.bg.setShadowColor(Color.TRANSPARENT)
                holder.bg.alpha = 0.65f
                // The unselected resting alpha is 0.65, matching the value set just above. The
                // background dims to 0.5 while the row is touched.
                holder.itemView.addTouchAlphaEffect(holder.bg, 0.5f, 0.65f)
            }
        }

        // The position captured here is the one from this bind. The listener also receives the
        // adapter's live list, not a snapshot.
        holder.bind(position, dataList, listener)
    }

    override fun getItemCount(): Int {
        // 回傳清單數量
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: AppCompatImageView = itemView.findViewById(R.id.sm_iv_mc_list_icon)
        val liveName: AppCompatTextView = itemView.findViewById(R.id.sm_tv_mc_list_live_name)
        val dot: AppCompatImageView = itemView.findViewById(R.id.sm_iv_mc_list_dot)
        val bg: ShadowImageView = itemView.findViewById(R.id.sm_iv_mc_list_bg)

        fun bind(position: Int, dataList: MutableList<SchData>, listener: OnItemClickListener?) {
            itemView.setCustomClickListener(ClickType(object : OnCustomClickListener {
                override fun mainEvent(view: View) {
                    listener?.onItemClick(position, dataList)
                }
            }))
        }
    }

    /**
     * 設定資料，更新列表顯示
     *
     * @param dataList 列表要顯示項目
     * @param currentSchId 設定為選中顯示
     * @param isFullScreen 是否為全螢幕模式
     */
    fun update(dataList: MutableList<SchData>, currentSchId: Int, isFullScreen: Boolean? = null) {
        // Passing null keeps the current full-screen mode.
        isFullScreen?.let {
            this.mIsFullScreen = it
        }
        this.currentSchId = currentSchId
        this.dataList.clear()
        this.dataList.addAll(dataList)
        // The whole list is rebound, so every captured position and every size is refreshed.
        notifyDataSetChanged()
    }

    /**
     * 點擊監聽事件
     *
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, dataList: MutableList<SchData>)
    }

    /**
     * 設定監聽事件
     *
     * @param listener 點擊監聽
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * 切換是否顯示全螢幕樣式
     *
     * @param enable 是否為全螢幕模式
     */
    fun switchFullScreenMode(enable: Boolean) {
        mIsFullScreen = enable
        // Rebinds all rows so the sizes for the new mode take effect.
        notifyDataSetChanged()
    }

    /**
     * 取得麥克風清單項目
     *
     * @return List<SchData>
     */
    fun getDatas(): MutableList<SchData> {
        return dataList
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Provides the context that the selected-row shadow colour needs.
        mContext = recyclerView.context
    }
}
