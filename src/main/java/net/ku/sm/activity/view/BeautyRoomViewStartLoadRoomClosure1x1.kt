/*
 * Ignores the loaded FirstLiveResp and calls reconnectRoomSubView(false) on the view's listener,
 * if one is set.
 */
package net.ku.sm.activity.view

import net.ku.sm.service.resp.FirstLiveResp

internal class BeautyRoomViewStartLoadRoomClosure1x1(private val view:BeautyRoomView)  : (FirstLiveResp) -> Unit {
    override fun invoke(it: FirstLiveResp) {
                view.run {
                    viewListener?.reconnectRoomSubView(false)
                }
    }
}
