/*
 * Merges a batch of pushed menu-update events into a per-key wrapper cache and returns the menus
 * that changed. Each event's raw string is parsed as UpdateMenuResp and looked up in wCache by its
 * cachePk. A missing entry is wrapped and stored; an existing one is checked against the new item.
 * Changed wrappers are collected in insertion order and unwrapped with asT. An event with no
 * string, or one that fails to parse or merge, is logged and skipped without stopping the rest of
 * the batch.
 */
package net.ku.sm.activity.view.show

import net.ku.sm.service.resp.UpdateMenuResp
import net.ku.sm.SmApp
import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.resp.BaseEventResp
import net.ku.sm.service.resp.BaseWEventResp
import net.ku.sm.service.resp.WType
import net.ku.sm.service.resp.WUpdateMenuResp
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

// Bound reference to Repo.RsPushBuffer.Companion.defMergeP, specialised for UpdateMenuResp
class ShowViewRegisteredEventInlinedMergePDefaultClosure(
    private val receiver: Repo.RsPushBuffer.Companion
) : (List<EventAction?>, MutableMap<String, WUpdateMenuResp>) -> List<UpdateMenuResp> {
    override fun invoke(
        eventActList: List<EventAction?>,
        wCache: MutableMap<String, WUpdateMenuResp>
    ): List<UpdateMenuResp> =
        eventActList.fold(mutableSetOf<WUpdateMenuResp>()) { acc, cur ->
            kotlin.runCatching {
                @Suppress("SpellCheckingInspection")
                val orgString = cur?.orgString ?: return@runCatching
                val orgItem = try {
                    gson.fromJson<UpdateMenuResp?>(orgString.toValidJson(true), UpdateMenuRespType().type)
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                } ?: return@runCatching
                val rWrapper = wCache[orgItem.cachePk()]
                val wrapper = if (rWrapper == null) {
                    val new = WUpdateMenuResp::class.java.getConstructor(WType::class.java).newInstance(WType(orgItem))
                    val key = orgItem.cachePk()
                    wCache[key] = new
                    new
                } else rWrapper
                // A newly cached item always counts as changed, while an existing wrapper decides
                // through checkAndUpdate.
                val isUpdate =  if (rWrapper == null) true else wrapper.checkAndUpdate(orgItem)
                Repo.RsPushBuffer.logger.warn("isUpdate:${isUpdate}")
                // Because the results go into a set, a wrapper that is updated twice in one batch
                // is returned only once.
                if (isUpdate) acc.add(wrapper)
            }.onFailure {
                Repo.RsPushBuffer.logger.error(it.message.toString(), it)
            }
            acc
        }.map { it.asT() }.toList()
}
