/*
 * Runs once before the next draw after each updateView. It compares isShowHeader with the last
 * recorded state, and on a change or on the first run it records the new state, notifies the
 * listener and then toggles the views. With two or more tabs, the slider and spacer show and the
 * fallback background hides; otherwise the reverse.
 */
package net.ku.sm.activity.view.gift

import android.view.View

/**
 * [tabView] 的顯示狀態變更事件
 */
internal class GiftPageTabViewUpdateViewInlinedDoOnPreDrawClosure(
    private val view: View,
    private val tabView: GiftPageTabView
) : Runnable {
    override fun run() {
        val showHeader = tabView.isShowHeader()
        // !isInit makes the first run apply the state even when it matches the seeded value.
        val isShowChanged = tabView.lastIsShowHeader != showHeader || !tabView.isInit
        if (isShowChanged) {
            tabView.lastIsShowHeader = showHeader
            tabView.isInit = true
            // 顯示狀態有變更
            tabView.listener?.onIsShowTabHeaderChanged(showHeader)
            if (showHeader) {
                tabView.sliderView.visibility = View.VISIBLE
                tabView.vEndSpace.visibility = View.VISIBLE
                tabView.vBgOnHideSliderView.visibility = View.GONE
            } else {
                tabView.sliderView.visibility = View.GONE
                tabView.vEndSpace.visibility = View.GONE
                tabView.vBgOnHideSliderView.visibility = View.VISIBLE
            }
        }
    }
}
