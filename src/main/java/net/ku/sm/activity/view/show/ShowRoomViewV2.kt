/*
 * Adapts SportRoomView for show rooms by fixing the sticker menu to Show and programMode to 2. The
 * schedule name is used both as the room title and as the full-screen title.
 */
package net.ku.sm.activity.view.show

import android.content.Context
import android.util.AttributeSet
import android.view.View
import net.ku.sm.activity.view.sport.SportRoomView
import net.ku.sm.activity.view.talk.StickerMenuMode
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.extensions.updateReferenceIds

class ShowRoomViewV2 constructor(
    context: Context, attrs: AttributeSet? = null
) : SportRoomView(context, attrs) {

    override val stickerMenuType: StickerMenuMode
        get() = StickerMenuMode.Show

    override val programMode: Int
        get() = 2

    override fun updateRoomName(schT: WsData.SchT) {
        tvRoomTitle.text = schT.getSchName()
        roomPlayerControl.tvFullScreenTitle.text = schT.getSchName()
    }

    override fun showVsTitle(show: Boolean) {
        // The VS title group stays hidden whatever value show has.
        groupRoomVsTitle.visibility = View.GONE
    }

    override fun showRoomTitle() {
        groupRoomVertical.updateReferenceIds(true, tvRoomTitle.id)
        showVsTitle(false)
    }
}
