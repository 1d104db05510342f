/*
 * Handles a hot-list response: when a func is supplied it gets the response directly, otherwise
 * the view's hot adapter is updated on the UI thread.
 */
package net.ku.sm.activity.view

import android.app.Activity

import net.ku.sm.service.resp.HotResp

/**
 * 熱門資料回應處理, 未指定 func 時於 UI 執行緒更新熱門列表
 * [show] 是否要顯示
 */
internal class BeautyPagerViewGetRsHotDataClosure(
    private val func: ((HotResp) -> Unit)?, private val view: BeautyPagerView,
    private val show: Boolean,
) : (HotResp?) -> Unit {
    override fun invoke(resp: HotResp?) {
        // A null response is dropped with no call and no update.
        if (resp != null) {
            // The elvis branch runs only when func is null, because a successful invoke returns
            // Unit, which is non-null.
            func?.invoke(resp) ?: let {
                (view.context as Activity).runOnUiThread {
                    // runOnUiThread needs the view's context to be an Activity; any other context
                    // fails the cast before the update.
                    view.updateHotAdapter(resp.data, show)
                }
            }
        }
    }
}
