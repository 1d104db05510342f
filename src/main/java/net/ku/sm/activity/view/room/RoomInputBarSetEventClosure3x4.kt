/*
 * Replaces the edit text's content and then moves the cursor to the given index.
 */
package net.ku.sm.activity.view.room

import androidx.appcompat.widget.AppCompatEditText

internal class RoomInputBarSetEventClosure3x4(private val text: AppCompatEditText) : (CharSequence, Int) -> Unit {

    override fun invoke(value: CharSequence, i: Int) {
        text.setText(value)
        // This runs after setText, so i must fall within the length of the new text.
        text.setSelection(i)
    }
}
