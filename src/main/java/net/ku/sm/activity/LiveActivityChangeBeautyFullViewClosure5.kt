/*
 * Turns a lobby list response into RoomDataItem entries, caches each one by liveId, and finds the
 * entry matching dataList[0] by liveId. It then opens the beauty full view at that index after a
 * 500 ms delay. A null response does nothing. When the response is non-null, every path reads
 * dataList[0], so dataList must not be empty.
 */
package net.ku.sm.activity

import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import net.ku.sm.activity.view.beauty.BeautyPagerViewV2
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData.RoomDataItem
import net.ku.sm.service.resp.LiveListResp

internal class LiveActivityChangeBeautyFullViewClosure5(
    private val dataList: List<RoomDataItem>,
    private val forceShowFirstLoad: Boolean,
    private val activity: LiveActivity,
    private val page: String,
    private val multiMode: Boolean,
    private val isAddToBackStack: AtomicReference<Boolean?>,
    private val functionAfterChange: () -> Unit
) : (LiveListResp?) -> Unit {
    override fun invoke(resp: LiveListResp?) {
        resp?.let {
            // These values are wrapped in Ref holders so the delayed lambda below can capture
            // them; -1 means no match has been found yet.
            val targetIndex = Ref.IntRef().apply {
                element = -1
            }
            val lobbyList = Ref.ObjectRef<MutableList<RoomDataItem>>().apply {
                element = mutableListOf()
            }

            for ((i, youLive) in it.data.withIndex()) {
                val rdItem = RoomDataItem(youLive.schId, 3, youLive.liveId, 0, null, "", "", 0, 1, 0, 0, -1, "", "",
                    youLive.isPrivate, "")
                activity.logger.debug("changeToBeautyFull, datalist[0]: ${dataList[0]}")
                // Only the matching entry takes preview and isLive from dataList[0]. Its preview
                // is shown when isLive is 1 or when forceShowFirstLoad is set.
                if (youLive.liveId == dataList[0].liveId) {
                    targetIndex.element = i
                    rdItem.preview = dataList[0].preview
                    rdItem.isLive = dataList[0].isLive
                    if (dataList[0].isLive != null && dataList[0].isLive == 1 || forceShowFirstLoad) {
                        activity.showAndHideBeautyPreView(dataList[0].preview, youLive.liveId)
                    }
                }
                // Every entry is cached under its liveId, whether it matched or not.
                SmCache.put(RoomDataItem::class.java, youLive.liveId, rdItem)
                lobbyList.element.add(rdItem)
            }

            // Current room is not in the lobby list: append it and select it
            if (targetIndex.element == -1) {
                lobbyList.element.add(dataList[0])
                // For example, with three response entries and no match, the list grows to four
                // and index 3 is selected.
                targetIndex.element = lobbyList.element.size - 1
                if (forceShowFirstLoad) {
                    activity.showAndHideBeautyPreView(dataList[0].preview, dataList[0].liveId ?: 0)
                }
            }

            // The callback is posted on ivFirstLoad with a 500 ms delay and then run on the UI
            // thread. isAddToBackStack is read only when it fires, and a null value counts as
            // false.
            activity.ivFirstLoad.postDelayed({
                activity.runOnUiThread {
                    activity.changeFullView(page,
                        BeautyPagerViewV2.StackObj(targetIndex.element, lobbyList.element, multiMode),
                        isAddToBackStack.get() == true, functionAfterChange)
                }

            }, 500L)
        }
    }
}
