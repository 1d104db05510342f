/*
 * Handles add-gift-combo push events the same way the update variant does. Each raw event string
 * is parsed into AddGiftComboResp and looked up in the caller's existedCaches by cachePk. A new
 * wrapper is created and stored for unseen keys. The responses whose wrappers were created or
 * changed are returned.
 */
package net.ku.sm.activity

import com.google.gson.reflect.TypeToken
import net.ku.sm.SmApp
import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.resp.AddGiftComboResp
import net.ku.sm.service.resp.BaseEventResp
import net.ku.sm.service.resp.BaseWEventResp
import net.ku.sm.service.resp.WAddGiftComboResp
import net.ku.sm.service.resp.WType
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

class LiveActivityRegisterRsEventInlinedMergePDefaultClosure2(private val receiver: Repo.RsPushBuffer.Companion) : (List<EventAction?>, MutableMap<String, WAddGiftComboResp>) -> List<AddGiftComboResp> {
    override fun invoke(
        p1: List<EventAction?>,
        existedCaches: MutableMap<String, WAddGiftComboResp>
    ): List<AddGiftComboResp> {
        // The set de-duplicates wrappers so each changed key yields one returned item per call.
        val caches = mutableSetOf<WAddGiftComboResp>()
        p1.filterNotNull().forEach { ea ->
            try {
                // A null orgString skips the event, and parse failures are logged as warnings and
                // skipped.
                val orgString = ea.orgString ?: return@forEach
                val rs = try {
                    gson.fromJson<AddGiftComboResp>(orgString.toValidJson(true), object : TypeToken<AddGiftComboResp>() {}.type)
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                } ?: return@forEach
                var isUpdated = false
                // isUpdated becomes true only when the key is missing, because the new wrapper
                // already holds this response.
                val cache = existedCaches[rs.cachePk()] ?: run{
                    isUpdated = true
                    // Wrapper is created through its WType constructor
                    WAddGiftComboResp::class.java.getConstructor(WType::class.java).newInstance(WType(rs)).also {
                        existedCaches[rs.cachePk()] = it
                    }
                }
                // checkAndUpdate runs only for existing wrappers and decides whether this event
                // changed them.
                isUpdated = isUpdated || cache.checkAndUpdate(rs)
                Repo.RsPushBuffer.logger.warn("isUpdate:$isUpdated")
                if (isUpdated) {
                    caches.add(cache)
                }
            } catch (e: Throwable) {
                Repo.RsPushBuffer.logger.error(e.message.toString(), e)
            }
        }
        return caches.map { it.asT() }
    }
}
