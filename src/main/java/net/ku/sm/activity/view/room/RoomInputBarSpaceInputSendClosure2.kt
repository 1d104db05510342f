/*
 * Finds the space-input-send view inside a RoomInputBar each time the function is invoked.
 */
package net.ku.sm.activity.view.room

import android.view.View
import net.ku.sm.R

internal class RoomInputBarSpaceInputSendClosure2(private val bar: RoomInputBar) : () -> View {
    override fun invoke() = bar.findViewById<View>(R.id.sm_space_input_send)
}
