/*
 * Tracks the menu of update-menu events in one tracker and keeps the highest sn it reports for
 * asT.
 */
package net.ku.sm.service.resp

import kotlin.math.max

class WUpdateMenuResp(wType: WType<UpdateMenuResp>) : BaseWEventResp<UpdateMenuResp> {

    override var maxSn = wType.eventResp.sn

    val action = wType.eventResp.action
    val menu = wType.copy()

    /**
     * A response without a menu changes nothing and returns false.
     */
    override fun checkAndUpdate(resp: UpdateMenuResp) =
        if (resp.menu == null) {
            false
        } else {
            val (sn, isUpdate) = menu.checkAndUpdate(resp)
            maxSn = max(maxSn, sn)

            isUpdate
        }

    override fun asT() = UpdateMenuResp(
        action = action,
        menu = menu.eventResp.menu,
        sn = maxSn
    )
}
