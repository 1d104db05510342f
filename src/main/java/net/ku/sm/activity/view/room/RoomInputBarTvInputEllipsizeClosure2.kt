/*
 * Finds the EllipsizeTextView that shows the input text inside a RoomInputBar each time it is
 * invoked.
 */
package net.ku.sm.activity.view.room

import net.ku.sm.R
import net.ku.sm.ui.EllipsizeTextView

internal class RoomInputBarTvInputEllipsizeClosure2(private val bar: RoomInputBar) : () -> EllipsizeTextView {
    override fun invoke() = bar.findViewById<EllipsizeTextView>(R.id.sm_tv_input_ellipsize)
}
