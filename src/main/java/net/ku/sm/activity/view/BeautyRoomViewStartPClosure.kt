/*
 * Receives an action response and does nothing with it.
 */
package net.ku.sm.activity.view

import net.ku.sm.service.resp.SMWsBaseActionResp

internal object BeautyRoomViewStartPClosure :(SMWsBaseActionResp) -> Unit {
    override fun invoke(it: SMWsBaseActionResp) {

    }
}
