/*
 * Looks up the gift background view inside a RoomInputBar each time it is called.
 */
package net.ku.sm.activity.view.room

import android.view.View
import net.ku.sm.R

internal class RoomInputBarGiftBgClosure2(private val bar: RoomInputBar) : () -> View {
    override fun invoke() = bar.findViewById<View>(R.id.sm_gift_bg)
}
