/*
 * Callbacks SliderHelper uses to create and bind holders, decide and style the expand toggle, and
 * scroll to a position.
 */
package net.ku.sm.ui.slider

import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView

interface SliderListener<T, VH : RecyclerView.ViewHolder> {

    fun onCreateViewHolder(parent: ViewGroup): VH

    fun onBindViewHolder(vh: VH, data: T, isSelect: Boolean)

    fun isShowBtnVisible(dataList: List<T>): Boolean

    fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View)

    /**
     * Default does nothing; called once at setup and on every toggle change.
     */
    fun customBtnVisible(isCheck: Boolean, img: ToggleButton, bg: View) {}

    fun scrollToSelect(rv: RecyclerView, dataList: List<T>, position: Int)
}
