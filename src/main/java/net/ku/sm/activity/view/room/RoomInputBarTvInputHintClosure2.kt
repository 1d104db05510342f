/*
 * Finds the input hint TextView inside a RoomInputBar each time the function is invoked.
 */
package net.ku.sm.activity.view.room

import android.widget.TextView
import net.ku.sm.R

internal class RoomInputBarTvInputHintClosure2(private val bar: RoomInputBar) : () -> TextView {
    override fun invoke() = bar.findViewById<TextView>(R.id.sm_tv_input_hint)
}
