/*
 * Builds an over-limit tip for the room chat input from a count and shows it through the input bar
 * listener.
 */
package net.ku.sm.activity.view.room

import androidx.appcompat.widget.AppCompatEditText
import net.ku.sm.R

internal class RoomInputBarSetEventClosure3x3(
    private val listener: RoomInputBar.OnRoomInputBarListener,
    private val text: AppCompatEditText
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        // The string resource is read through the edit text's context and then formatted with i.
        listener.showInputTip(
            String.format(
                text.context.getString(R.string.sm_room_chat_input_over_limit),
                i
            )
        )
    }
}
