/*
 * Callback for a private-point purchase response. A null response is ignored; any other response
 * goes to the view's getPrivatePointDialog, and only if that dialog exists.
 */
package net.ku.sm.activity.view

import net.ku.sm.api.resp.PurchasePrivateTimeResp

/**
 * 要求取得私密聊點數
 * @property view BeautyRoomView
 */
internal class BeautyRoomViewInitGetPrivatePointDialogGetPrivatePointClosure1x1(private val view: BeautyRoomView) : (PurchasePrivateTimeResp?) -> Unit {
    override fun invoke(resp: PurchasePrivateTimeResp?) {
        resp?.let {
            view.getPrivatePointDialog?.doGetPrivatePoint(it)
        }
    }

}
