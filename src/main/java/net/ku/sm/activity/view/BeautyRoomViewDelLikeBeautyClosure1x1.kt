/*
 * Callback for the delLikeBeauty response; invoke ignores the SMWsBaseActionResp it gets.
 */
package net.ku.sm.activity.view

import net.ku.sm.service.resp.SMWsBaseActionResp

/**
 * delLikeBeauty 的回應 callback，不做處理
 */
internal object BeautyRoomViewDelLikeBeautyClosure1x1 : ((SMWsBaseActionResp) -> Unit) {
    override fun invoke(resp: SMWsBaseActionResp) {}

}
