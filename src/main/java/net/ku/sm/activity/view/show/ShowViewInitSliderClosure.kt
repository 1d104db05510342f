/*
 * Adapts a SliderListenerDelegate to the SliderListener interface for slider rows of SliderData
 * shown with LiveSliderAdapter.ViewHolder. Creating and binding view holders, deciding whether the
 * show button appears, wiring that button's touch event and scrolling to the selected item are
 * each passed straight to the delegate with the same arguments. customBtnVisible is the one member
 * that does not reach the delegate; it runs the interface's own implementation instead.
 */
package net.ku.sm.activity.view.show

import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.ui.slider.LiveSliderAdapter
import net.ku.sm.ui.slider.SliderData
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SliderListenerDelegate

class ShowViewInitSliderClosure(
    private val delegate: SliderListenerDelegate
) : SliderListener<SliderData, LiveSliderAdapter.ViewHolder> {

    override fun onCreateViewHolder(parent: ViewGroup): LiveSliderAdapter.ViewHolder {
        return delegate.onCreateViewHolder(parent)
    }

    override fun onBindViewHolder(
        vh: LiveSliderAdapter.ViewHolder,
        data: SliderData,
        isSelect: Boolean
    ) {
        delegate.onBindViewHolder(vh, data, isSelect)
    }

    override fun customBtnVisible(isSelect: Boolean, isShowCtmBtn: ToggleButton, isShowBg: View) {
        super.customBtnVisible(isSelect, isShowCtmBtn, isShowBg)
    }


    override fun isShowBtnVisible(dataList: List<SliderData>): Boolean {
        return delegate.isShowBtnVisible(dataList)
    }

    override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
        delegate.setBtnVisibleTouchEvent(img, bg)
    }

    override fun scrollToSelect(rv: RecyclerView, dataList: List<SliderData>, position: Int) {
        delegate.scrollToSelect(rv, dataList, position)
    }
}
