/*
 * Merges a batch of push events into a per-key buffer of wrapped live updates and returns those
 * that are new or changed. Each event's raw string is made valid JSON, parsed into an
 * UpdateLiveResp and looked up by its cache key. A missing key creates and stores a wrapper, and
 * an existing wrapper is asked to absorb the update. The caller's map is changed in place, so a
 * later call with the same map compares against earlier events.
 */
package net.ku.sm.activity.view

import com.google.gson.reflect.TypeToken

import net.ku.sm.SmApp
import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.resp.BaseEventResp
import net.ku.sm.service.resp.BaseWEventResp
import net.ku.sm.service.resp.UpdateLiveResp
import net.ku.sm.service.resp.WType
import net.ku.sm.service.resp.WUpdateLiveResp
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

class BeautyRoomViewRegistRsEventInlinedMergePDefaultClosure(private val receiver: Repo.RsPushBuffer.Companion) :
    (List<EventAction>, MutableMap<String, WUpdateLiveResp>) -> List<UpdateLiveResp> {

    override fun invoke(events: List<EventAction>, buffer: MutableMap<String, WUpdateLiveResp>): List<UpdateLiveResp> {
        // A wrapper touched by several events in one batch is returned only once.
        val outSet = mutableSetOf<WUpdateLiveResp>()
        for (evt in events) {
            try {
                val orgString = evt?.orgString ?: continue
                // A parse failure is logged and becomes null, so one bad event skips only itself.
                val result: UpdateLiveResp? = try {
                    gson.fromJson<UpdateLiveResp>(
                        toValidJson(orgString, true),
                        object : TypeToken<UpdateLiveResp>() {}.type
                    )
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                }
                val r = result ?: continue
                var isUpdate = false
                var wResult = buffer[r.cachePk()]
                if (wResult == null) {
                    isUpdate = true
                    // A new key always counts as an update. Its wrapper is built by reflection
                    // through the WType constructor.
                    wResult = WUpdateLiveResp::class.java.getConstructor(WType::class.java)
                        .newInstance(WType(r))
                    buffer[r.cachePk()] = wResult
                }
                // Because || short-circuits, checkAndUpdate is not called on a wrapper just built
                // from r.
                isUpdate = isUpdate || wResult.checkAndUpdate(r)
                Repo.RsPushBuffer.logger.warn("isUpdate:$isUpdate")
                if (isUpdate) outSet.add(wResult)
            } catch (e: Throwable) {
                // This catch stops any other failure, such as in cachePk or checkAndUpdate, from
                // ending the rest of the batch.
                Repo.RsPushBuffer.logger.error(e.message.toString(), e)
            }
        }
        // Each wrapper is unwrapped with asT, in the set's insertion order.
        return outSet.map { it.asT() }.toList()
    }
}
