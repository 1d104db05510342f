/*
 * Merges a batch of room-update push events and keeps only those that change something. Each
 * event's raw string is parsed into an UpdateRoomResp and matched by its cache key to a wrapper in
 * the shared cache map. The event is kept if its wrapper is new or if the wrapper reports an
 * update. Wrappers stay in the map between calls, so later batches compare against earlier ones.
 */
package net.ku.sm.activity.view.sport

import com.google.gson.reflect.TypeToken
import net.ku.sm.SmApp
import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.resp.BaseEventResp
import net.ku.sm.service.resp.BaseWEventResp
import net.ku.sm.service.resp.UpdateRoomResp
import net.ku.sm.service.resp.WType
import net.ku.sm.service.resp.WUpdateRoomResp
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

/** 푸시資料換算(不需要所有的推送資料, 保留最新的推送資訊) */
class SportRoomViewRegisterRsEventInlinedMergePDefaultClosure(private val receiver: Repo.RsPushBuffer.Companion) : (
    List<EventAction?>,
    MutableMap<String, WUpdateRoomResp>
) -> List<UpdateRoomResp> {

    override fun invoke(
        actions: List<EventAction?>,
        cache: MutableMap<String, WUpdateRoomResp>
    ): List<UpdateRoomResp> {

        // Keeps first-seen order and holds each wrapper once, so several events with the same key
        // give a single entry.
        val merged = LinkedHashSet<WUpdateRoomResp>()
        for (action in actions) {
            try {
                // A null action or one with no raw string is skipped. A parse failure is logged
                // and skipped too.
                val respString = action?.orgString ?: continue
                val resp: UpdateRoomResp =  try{gson.fromJson<UpdateRoomResp>(respString.toValidJson(true), object : TypeToken<UpdateRoomResp>() {}.type)}
                catch (ex: Throwable){ SmApp.logger.warn(ex.message.toString());null}?:  continue

                val key = resp.cachePk()
                var isUpdate = false
                // isUpdate stays false for a cache hit, so that the wrapper's checkAndUpdate
                // decides.
                val wResp = cache[key] ?: run {
                    isUpdate = false
                    null
                }
                // An unseen key gets a new wrapper built through the constructor that takes WType,
                // which is stored in the cache. A new wrapper always counts as an update.
                val wEvent = if (wResp == null) {
                    isUpdate = true
                    (WUpdateRoomResp::class.java.getConstructor(WType::class.java)
                        .newInstance(WType(resp)) as WUpdateRoomResp).apply { cache[key] = this }
                } else {
                    wResp
                }
                // For a wrapper already in the cache, checkAndUpdate decides, and a false result
                // drops the event.
                if (!isUpdate) isUpdate = wEvent.checkAndUpdate(resp)
                Repo.RsPushBuffer.logger.warn("isUpdate:$isUpdate" )

                if(isUpdate)merged.add(wEvent)
            } catch (ex: Throwable) {
                // Any other failure is logged for that event alone, and the loop continues.
                Repo.RsPushBuffer.logger.error(ex.message.toString(), ex)
            }
        }
        // Each kept wrapper is converted back with asT.
        return merged.map {
            it.asT()
        }.toList()
    }
}
