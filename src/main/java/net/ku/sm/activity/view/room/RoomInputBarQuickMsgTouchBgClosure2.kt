/*
 * Finds the quick-message touch background view inside a RoomInputBar each time it is invoked.
 */
package net.ku.sm.activity.view.room

import android.view.View
import net.ku.sm.R

internal class RoomInputBarQuickMsgTouchBgClosure2(private val bar: RoomInputBar) : () -> View {
    override fun invoke() = bar.findViewById<View>(R.id.sm_quick_msg_touch_bg)
}
