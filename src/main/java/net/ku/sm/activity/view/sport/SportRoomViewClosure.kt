/*
 * A Runnable that, when run, sets the captured params' bottomMargin to the gift view's height plus
 * the chat footer bar height in pixels.
 */
package net.ku.sm.activity.view.sport

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import net.ku.sm.R

// 在 doOnPreDraw 時依禮物區高度更新 bottomMargin
class SportRoomViewClosure(private val view: View, private val params: ConstraintLayout.LayoutParams, private val sportRoomView: SportRoomView) : Runnable {
    override fun run() {
        // Heights are read when this runs, so a zero gift height leaves only the footer height.
        params.bottomMargin = sportRoomView.giftView.height + sportRoomView.resources.getDimensionPixelSize(R.dimen.sm_show_room_chat_footer_bar_height)
    }
}
