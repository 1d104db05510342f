/*
 * Binds tab rows for SliderHelper. Each row is styled through GiftPageTabView.updateTabView, given
 * its name, sized to an equal share of the screen width and set to select its tab on click. The
 * arrow button gets touch feedback, while scrolling to the selection does nothing and
 * isShowBtnVisible always returns false.
 */
package net.ku.sm.activity.view.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.util.extensions.addTouchAlphaEffect

internal class GiftPageTabViewClosure2(private val tabView: GiftPageTabView) :
    SliderListener<GiftPageTabView.TabData, GiftPageTabView.ViewHolder> {

    override fun onBindViewHolder(vh: GiftPageTabView.ViewHolder, data: GiftPageTabView.TabData, isSelect: Boolean) {

        tabView.updateTabView(vh.tvTabName, vh.vBg, tabView.styleData, isSelect, data)

        vh.tvTabName.text = data.name

        // 項目寬度計算
        val context = vh.itemView.context
        val screenWidth = context.resources.displayMetrics.widthPixels
        val ltrWidth = vh.itemView.resources.getDimensionPixelSize(R.dimen.sm_send_gift_tab_space_width)
        // Example: a 1080px screen, a 60px dimension and 3 tabs give 340px per row; integer
        // division drops any remainder.
        val space = (screenWidth - ltrWidth) / tabView.alTabData.size

        vh.itemView.layoutParams.width = space

        // The listener captures this row's data and is replaced on each rebind.
        vh.vBg.setOnClickListener { tabView.changePageViewOnly(data) }
    }

    override fun onCreateViewHolder(parent: ViewGroup): GiftPageTabView.ViewHolder {
        // 加载TabItem布局
        val itemView = LayoutInflater.from(tabView.context).inflate(R.layout.sm_layout_gift_tab_item, parent, false)
        return GiftPageTabView.ViewHolder(itemView)
    }

    override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
        // 設置箭頭點擊顯示效果
        bg.addTouchAlphaEffect(listOf(bg, img))
    }

    override fun scrollToSelect(rv: RecyclerView, dataList: List<GiftPageTabView.TabData>, position: Int) {
        // 用不到
    }

    override fun isShowBtnVisible(dataList: List<GiftPageTabView.TabData>) = false // 用不到
}
