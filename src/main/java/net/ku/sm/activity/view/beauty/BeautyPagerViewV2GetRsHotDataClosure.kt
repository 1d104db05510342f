/*
 * Handles a hot-list response and ignores null. With a handler, the response goes straight to it.
 * Otherwise updateHotAdapter runs on the UI thread, which needs the view's context to be an
 * Activity.
 */
package net.ku.sm.activity.view.beauty

import android.app.Activity
import net.ku.sm.service.resp.HotResp

internal class BeautyPagerViewV2GetRsHotDataClosure
(private val func: ((HotResp) -> Unit)?,
 private val v: BeautyPagerViewV2,
 private val show: Boolean): (HotResp?) -> Unit {
    override fun invoke(resp: HotResp?) {
        if (resp != null){
            func?.let {
                it(resp)
            } ?: let {
                (v.context as Activity).runOnUiThread {
                    v.updateHotAdapter(resp.data, show)
                }
            }

        }
    }
}
