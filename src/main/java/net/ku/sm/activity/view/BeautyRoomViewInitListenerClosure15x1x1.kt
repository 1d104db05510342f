/*
 * Takes room info and, when it is non-null and the view's context is an Activity, posts a
 * UI-thread refresh of the donation ranking with its ldb data; otherwise it does nothing.
 */
package net.ku.sm.activity.view

import android.app.Activity

import net.ku.sm.service.resp.InfoResp

internal class BeautyRoomViewInitListenerClosure15x1x1(private val roomView: BeautyRoomView) : (InfoResp?) -> Unit {
    override fun invoke(info: InfoResp?) {
        val resp = info ?: return
        val context = roomView.context
        if (context is Activity) {
            context.runOnUiThread {
                roomView.rankDonate.updateData(resp.ldb)
            }
        }
    }
}
