/*
 * Handles talk data fetched for a room. It binds the gift helper to the room, parses the data into
 * chat items, and then refreshes the chat list, announcements, quick messages and input state on
 * the UI thread.
 */
package net.ku.sm.activity.view.beauty

import android.app.Activity

import net.ku.sm.service.resp.FirstLiveResp

internal class BeautyRoomViewV2GetTalkDataClosure1x1(
    private val requestSchId: Int,
    private val room: BeautyRoomViewV2,
    private val firstLive: FirstLiveResp,
    private val scrollToBottom: Boolean
) : (String?) -> Unit {

    override fun invoke(talkData: String?) {
        // A null result returns at once, before the room check.
        talkData ?: return
        // Ignore talk data that arrives after the room has changed
        if (requestSchId == room.liveData?.schId) {
            room.giftMSgHelper.bindRoom(firstLive.data.mode, requestSchId)
            room.chatHelper.doTalkData(talkData, room.chatAdapter) { talkResp, newChatList ->
                (room.context as Activity).runOnUiThread {
                    // The chat is hidden only if the adapter was empty before the update that
                    // follows.
                    if (room.chatAdapter.itemCount <= 0) {
                        room.nsvChatPopup.hideChat()
                    }
                    if (scrollToBottom) room.chatAdapter.updateStopStatus(false)
                    room.chatAdapter.update(newChatList, false) { room.nsvChatPopup.scrollToBottom() }
                    room.getAnn(firstLive.data.mode)
                    room.quickMsgAdapter.updateData(talkResp.quick)
                    room.setTalkEnabledAndHint()
                }
            }
        }
    }
}
