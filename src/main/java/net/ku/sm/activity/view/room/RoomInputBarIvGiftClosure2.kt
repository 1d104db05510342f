/*
 * Finds the gift ImageView inside a RoomInputBar each time the function is invoked.
 */
package net.ku.sm.activity.view.room

import android.widget.ImageView
import net.ku.sm.R

internal class RoomInputBarIvGiftClosure2(private val bar: RoomInputBar) : () -> ImageView {
    override fun invoke() = bar.findViewById<ImageView>(R.id.sm_iv_gift)
}
