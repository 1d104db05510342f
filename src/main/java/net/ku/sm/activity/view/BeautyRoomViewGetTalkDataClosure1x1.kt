/*
 * Handles a talk-data message for one room. It binds gift messages to that room and passes the
 * message to chatHelper with a TalkDataHandler.
 */
package net.ku.sm.activity.view

import net.ku.sm.activity.view.beauty.BeautyViewPagerAdapter
import net.ku.sm.data.ws.response.WsData.RoomDataItem

internal class BeautyRoomViewGetTalkDataClosure1x1(
    private val requestSchId: Int,
    private val view: BeautyRoomView,
    private val thisApply: RoomDataItem,
    private val scrollToBottom: Boolean
) : ((String?) -> Unit) {
    override fun invoke(message: String?) {
        // A null message ends the call with nothing changed.
        message ?: return
        // A null anywhere in this chain gives null, which never equals the Int, so the message is
        // dropped. For example, a reply for schId 12 that arrives after the user has swiped to
        // room 15 is ignored.
        if (requestSchId != (view.beautyPagerView?.getViewPager()?.adapter as? BeautyViewPagerAdapter)?.currentRoomViewHolder?.beautyRoomView?.liveData?.schId) {
            return
        }
        view.giftMSgHelper.bindRoom(mode = thisApply.mode, schId = requestSchId)
        view.chatHelper.doTalkData(
            message,
            view.chatAdapter,
            TalkDataHandler(
                view = view,
                scrollToBottom = scrollToBottom,
                thisApply = thisApply
            )
        )
    }
}
