/*
 * A full-screen, transparent view that takes all clicks while a room's first data is fetched, then
 * replaces itself in the container with either the room or a closed-room screen. goRoom either
 * shows this view through changeView with a RoomBlockData, or sends the request directly when the
 * container already has children. setTag starts the request when it receives a RoomBlockData.
 * While the view is attached, the container's own background is hidden. A null response, timeout
 * or send failure runs an elseEvent; from this view, that event calls onBack.
 */
package net.ku.sm.activity.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import net.ku.sm.activity.ViewContract
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.req.FirstAR
import net.ku.sm.service.req.FirstRoom
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.util.ViewChangeHelper
import net.ku.sm.util.ViewDataChange
import net.ku.sm.value.LiveTag

class RoomBlockView : View, ViewDataChange {

    constructor(context: Context) : super(context) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.TRANSPARENT)
        // click block(disable click)
        setOnClickListener {}
    }

    private var viewHelper: ViewChangeHelper? = null
    /**
     * This is null when the context does not implement ViewContract, and then every onBack call
     * here does nothing.
     */
    private val mListener: ViewContract? = context as? ViewContract

    override fun setTag(tag: Any?) {
        super.setTag(tag)
        // Any other tag, or a context that is not an Activity, leaves at once through onBack.
        when (tag) {
            is RoomBlockData -> {
                val activity = context as? Activity
                if (activity != null) {
                    // Kept so the attach and detach hooks can reach the container.
                    viewHelper = tag.roomViewHelper
                    doGoRoom(tag.page, tag.roomData, tag.roomViewHelper, activity,
                        false) {
                        // Wrapped in runOnUiThread so onBack runs on the main thread, whichever
                        // thread invokes elseEvent.
                        activity.runOnUiThread {
                            mListener?.onBack()
                        }
                    }
                } else {
                    mListener?.onBack()
                }
            }
            else -> mListener?.onBack()
        }
    }

    private var containerOriBg: Drawable? = null
    override fun onAttachedToWindow() {
        // The original background is saved before it is cleared so that onDetachedFromWindow can
        // put it back; with no viewHelper, both hooks change nothing.
        containerOriBg = viewHelper?.container?.background
        viewHelper?.container?.background = null
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        viewHelper?.container?.background = containerOriBg
        super.onDetachedFromWindow()
    }

    override fun maintain() {
    }

    /**
     * When maintenance ends, the block view is left by going back.
     */
    override fun maintainOver() {
        mListener?.onBack()
    }

    override fun reconnect(fromCloseAll: Boolean) {}
    override fun onDataChange() {}

    companion object {
        fun goRoom(@LiveTag page: String, roomData: WsData.RoomDataItem,
                   roomViewHelper: ViewChangeHelper, activity: Activity) {
            // The back stack is used only when the parent view tag is the watch-history one.
            val addToBackStack = roomViewHelper.parentViewTag == "LIVE_INDEX_WATCH_HISTORY"
            // With an empty container, this view is shown first and carries the request in its
            // tag. Otherwise the request is sent directly with a no-op elseEvent, so a failure
            // leaves the current view unchanged.
            if (roomViewHelper.container.childCount == 0) {
                roomViewHelper.changeView("LIVE_INDEX_ROOM_BLOCK", addToBackStack,
                    RoomBlockData(page, roomData, roomViewHelper))
            } else {
                doGoRoom(page, roomData, roomViewHelper, activity, addToBackStack) {}
            }
        }

        private fun doGoRoom(@LiveTag page: String, roomData: WsData.RoomDataItem,
                             roomViewHelper: ViewChangeHelper, activity: Activity, addToBackStack: Boolean,
                             elseEvent: () -> Unit) {
            val schId = roomData.schId
            // The page selects the request: the sport room uses type 1, the show room uses type 2,
            // and the activity room uses FirstAR. Any other page gives null, so nothing is sent
            // and elseEvent never runs.
            val retrofitService = when (page) {
                "LIVE_INDEX_SPORT_ROOM", "LIVE_INDEX_SHOW_ROOM" -> {
                    val liveRoomTypeId = if (page == "LIVE_INDEX_SPORT_ROOM") 1 else 2
                    Repo.rs(FirstRoom(liveRoomTypeId, schId, 1))
                }
                "LIVE_INDEX_SHOW_ACTIVITY_ROOM" -> Repo.rs(FirstAR(schId, 1))
                else -> null
            }
            // Timeout and send failure both go to elseEvent; the same handlers are passed again
            // into the callback below.
            retrofitService?.timeout { elseEvent.invoke() }?.sendFail { elseEvent.invoke() }
                ?.let { rs ->
                    rs.sendPRs(rs.action, Callback.create(FirstRoomResp::class.java, Any(),
                        { resp: FirstRoomResp? ->
                            when {
                                resp == null -> {
                                    elseEvent.invoke()
                                }
                                // isLive 0 means the room is closed, so the closed-room screen is
                                // shown with the unchanged roomData.
                                resp.isLive == 0 -> {
                                    activity.runOnUiThread {
                                        roomViewHelper.container.visibility = View.VISIBLE
                                        roomViewHelper.changeView("LIVE_INDEX_SHOW_ROOM_CLOSE",
                                            addToBackStack, roomData)
                                    }
                                }
                                else -> {
                                    // A non-empty domain is registered before the switch to the UI
                                    // thread.
                                    if (resp.domain?.isNotEmpty() == true) SmCache.addDomain(resp.domain, -1)
                                    activity.runOnUiThread {
                                        SmCache.put(FirstRoomResp::class.java, schId, resp)
                                        // liveId and liveName are copied only when a liveId is
                                        // present. roomData is changed in place, so the view that
                                        // changeView opens receives them.
                                        if (resp.data?.liveId != null) {
                                            roomData.liveId = resp.data?.liveId
                                            roomData.liveName = resp.data?.liveName
                                        }
                                        roomViewHelper.container.visibility = View.VISIBLE
                                        val changed = roomViewHelper.changeView(page, addToBackStack, roomData)
                                        // The soft-input mode is changed only when changeView
                                        // reports that the view actually changed.
                                        if (changed) activity.window
                                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                                    }
                                }
                            }
                        },
                        timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
                }
        }
    }

    /**
     * Carries goRoom's arguments to setTag so the request can start from this view.
     */
    data class RoomBlockData(@LiveTag val page: String, val roomData: WsData.RoomDataItem,
                             val roomViewHelper: ViewChangeHelper)
}
