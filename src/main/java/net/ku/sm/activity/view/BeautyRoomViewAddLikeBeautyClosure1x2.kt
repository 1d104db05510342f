/*
 * Callback for the addLikeBeauty response; invoke ignores the SMWsBaseActionResp it receives.
 */
package net.ku.sm.activity.view

import net.ku.sm.service.resp.SMWsBaseActionResp

/**
 * addLikeBeauty 的回應 callback，不做處理
 */
internal object BeautyRoomViewAddLikeBeautyClosure1x2 : ((SMWsBaseActionResp) -> Unit) {
    override fun invoke(resp: SMWsBaseActionResp) {}

}
