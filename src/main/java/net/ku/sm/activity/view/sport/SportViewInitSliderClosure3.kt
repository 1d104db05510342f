/*
 * Slider listener for the sport view that passes every callback to a delegate. The one exception
 * is the show-button check, which first works out how much width the slider has. It takes the full
 * screen width and subtracts the alliance column's width.
 */
package net.ku.sm.activity.view.sport

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import net.ku.sm.R
import net.ku.sm.ui.slider.LiveSliderAdapter
import net.ku.sm.ui.slider.SliderData
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SliderListenerDelegate

class SportViewInitSliderClosure3(
    private val sliderListenerDelegate: SliderListenerDelegate,
    private val sportView: SportView,
) : SliderListener<SliderData, LiveSliderAdapter.ViewHolder> {

    override fun onBindViewHolder(vh: LiveSliderAdapter.ViewHolder, data: SliderData, isSelect: Boolean) {
        sliderListenerDelegate.onBindViewHolder(vh, data, isSelect)
    }

    override fun onCreateViewHolder(parent: ViewGroup): LiveSliderAdapter.ViewHolder {
        return sliderListenerDelegate.onCreateViewHolder(parent)
    }

    /**
     * Gives the delegate the screen width minus the alliance column, in pixels. For example, a
     * 1080 px screen with a 200 px alliance dimension passes 880.
     */
    override fun isShowBtnVisible(dataList: List<SliderData>): Boolean {
        val resources = sportView.resources
        val width = resources.displayMetrics.widthPixels
        val allianceWidth = resources.getDimensionPixelSize(R.dimen.sm_sport_alliance_width)
        return sliderListenerDelegate.isShowBtnVisible(dataList, width - allianceWidth)
    }

    override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
        sliderListenerDelegate.setBtnVisibleTouchEvent(img, bg)
    }

    override fun scrollToSelect(rv: RecyclerView, dataList: List<SliderData>, position: Int) {
        sliderListenerDelegate.scrollToSelect(rv, dataList, position)
    }

}
