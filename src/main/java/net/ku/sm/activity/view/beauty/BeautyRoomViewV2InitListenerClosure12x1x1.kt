/*
 * Receives room info and, when it is not null, updates the donation ranking from its ldb field on
 * the UI thread.
 */
package net.ku.sm.activity.view.beauty

import android.app.Activity

import net.ku.sm.service.resp.InfoResp

internal class BeautyRoomViewV2InitListenerClosure12x1x1(private val room: BaseBeautyRoomView) : (InfoResp?) -> Unit {

    override fun invoke(resp: InfoResp?) {
        resp ?: return
        (room.context as? Activity)?.runOnUiThread {
            room.rankDonate.updateData(resp.ldb)
        }
    }
}
