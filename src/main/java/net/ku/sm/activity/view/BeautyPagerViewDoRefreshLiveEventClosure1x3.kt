/*
 * No-argument callback that moves the pager view to a target position held in a shared atomic
 * reference, passing along the room list from the refresh result.
 */
package net.ku.sm.activity.view

import java.util.concurrent.atomic.AtomicReference

import net.ku.sm.data.ws.response.WsData

/**
 * 選中刷新結果的目標位置
 */
internal class BeautyPagerViewDoRefreshLiveEventClosure1x3(
    private val view: BeautyPagerView,
    private val resultTargetIndex: AtomicReference<Int?>,
    private val resultDataList: MutableList<WsData.RoomDataItem>,
) : () -> Unit {
    override fun invoke() {
        // The reference is read only when the callback runs, so it must be non-null by then or the
        // call throws NullPointerException.
        view.setSelectedPosition(resultTargetIndex.get()!!, resultDataList, true, true)
    }
}
