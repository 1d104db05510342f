/*
 * Sends each custom click to the player control listener's header-click callback and ignores which
 * view was clicked.
 */
package net.ku.sm.activity.view.room

import android.view.View
import net.ku.ku.module.common.util.OnCustomClickListener

class RoomPlayerControlViewSetEventClosure2 internal constructor(
    private val listener: RoomPlayerControlView.OnRoomPlayerControlListener
) : OnCustomClickListener {
    override fun mainEvent(view: View) {
        listener.onHeaderClick()
    }
}
