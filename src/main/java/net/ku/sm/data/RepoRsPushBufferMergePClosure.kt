/*
 * Turns a batch of buffered push events into the payloads that changed. Each event's raw string is
 * parsed, matched to a cached wrapper by its cache key, and kept only if the wrapper is new or
 * reports an update. The cache map is mutated in place, so it persists across calls.
 */
package net.ku.sm.data

import net.ku.sm.SmApp
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.resp.BaseEventResp
import net.ku.sm.service.resp.BaseWEventResp
import net.ku.sm.service.resp.WType
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

// Bound reference to Repo.RsPushBuffer.Companion.defMergeP, with its body inlined.
class RepoRsPushBufferMergePClosure<K : EventAction, W, P>(companion: Repo.RsPushBuffer.Companion) :
    (List<K?>, MutableMap<String, W>) -> List<P> {
    override fun invoke(
        buffer: List<K?>,
        cache: MutableMap<String, W>
    ): List<P> {
        // The linked set keeps first-seen order and holds each wrapper once, even when several
        // events update the same cache key.
        val set = linkedSetOf<W>()
        buffer.forEach { action ->
            try {
                if (action == null) return@forEach
                val orgString = action.orgString ?: return@forEach
                val resp = try {
                    gson.fromJson<BaseEventResp>(
                        orgString.toValidJson(true),
                        RepoRsPushBufferMergePInvokeInlinedDefMergePClosure1x1().type
                    )
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                } ?: return@forEach
                var isAdd = false
                // On a cache miss, a wrapper is built reflectively from WType(resp) and stored
                // under the event's cache key. A fresh wrapper always counts as updated.
                val value = cache[resp.cachePk()] ?: (BaseWEventResp::class.java
                    .getConstructor(WType::class.java)
                    .newInstance(WType(resp)) as W).also {
                        isAdd = true
                        cache[resp.cachePk()] = it
                    }
                val isUpdate = isAdd || (value as BaseWEventResp<BaseEventResp>).checkAndUpdate(resp)
                Repo.RsPushBuffer.logger.warn("isUpdate:$isUpdate")
                if (isUpdate) set.add(value)
            } catch (ex: Throwable) {
                Repo.RsPushBuffer.logger.error(ex.message.toString(), ex)
            }
        }
        // Each changed wrapper is unwrapped through asT and cast to P, keeping set order.
        return set.map { item -> (item as BaseWEventResp<*>).asT() as P }.toList()
    }
}
