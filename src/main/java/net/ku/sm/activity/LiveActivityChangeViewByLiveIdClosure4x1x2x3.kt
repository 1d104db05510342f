/*
 * Handles a first-room response. A non-empty domain is registered with -1L. Then, on the UI
 * thread, the response is cached under its data's schId and the sport-room full view opens with
 * that data, even when data is null. A null response does nothing.
 */
package net.ku.sm.activity

import net.ku.sm.data.SmCache
import net.ku.sm.service.resp.FirstRoomResp

internal class LiveActivityChangeViewByLiveIdClosure4x1x2x3(
    private val activity: LiveActivity,
    private val functionAfterChange: () -> Unit
) : (FirstRoomResp?) -> Unit {
    override fun invoke(resp: FirstRoomResp?) {
        resp?.let {
            if (!it.domain.isNullOrEmpty()) {
                SmCache.addDomain(it.domain, -1L)
            }
            activity.runOnUiThread {
                it.data?.let { dataItem ->
                    SmCache.put(FirstRoomResp::class.java, dataItem.schId, it)
                }
                activity.changeFullView("LIVE_INDEX_SPORT_ROOM", it.data, functionAfterChange = functionAfterChange)
            }
        }
    }
}
