/*
 * Callback for the closeP response; invoke leaves the response unhandled.
 */
package net.ku.sm.activity.view

import net.ku.sm.service.resp.SMWsBaseActionResp

/**
 * closeP 的回應 callback，不做處理
 */
internal object BeautyRoomViewClosePClosure : (SMWsBaseActionResp) -> Unit {
    override fun invoke(resp: SMWsBaseActionResp) {}

}
