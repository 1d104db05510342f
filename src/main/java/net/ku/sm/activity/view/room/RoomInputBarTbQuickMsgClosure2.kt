/*
 * Finds the quick-message ToggleButton inside a RoomInputBar each time the function is invoked.
 */
package net.ku.sm.activity.view.room

import android.widget.ToggleButton
import net.ku.sm.R

internal class RoomInputBarTbQuickMsgClosure2(private val bar: RoomInputBar) : () -> ToggleButton {
    override fun invoke() = bar.findViewById<ToggleButton>(R.id.sm_tb_quick_msg)
}
