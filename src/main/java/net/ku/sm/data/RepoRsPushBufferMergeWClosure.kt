/*
 * Merges buffered push events into the cache and returns the wrapper objects that changed, rather
 * than their unwrapped payloads. Events are parsed from their raw string, keyed by cachePk, and
 * new or updated wrappers are collected. The cache map is mutated in place.
 */
package net.ku.sm.data

import com.google.gson.reflect.TypeToken
import net.ku.sm.SmApp
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.resp.BaseEventResp
import net.ku.sm.service.resp.BaseWEventResp
import net.ku.sm.service.resp.WType
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

// Bound reference to Repo.RsPushBuffer.Companion.defMergeW, with its body inlined.
class RepoRsPushBufferMergeWClosure<K : EventAction, W, P>(companion: Repo.RsPushBuffer.Companion) :
    (List<K?>, MutableMap<String, W>) -> Set<W> {
    override fun invoke(
        buffer: List<K?>,
        cache: MutableMap<String, W>
    ): Set<W> {
        val set = linkedSetOf<W>()
        buffer.forEach { action ->
            try {
                if (action == null) return@forEach
                // Null events, and events without a raw string, are dropped before any parsing.
                val orgString = action.orgString ?: return@forEach
                val resp = try {
                    gson.fromJson<BaseEventResp>(
                        orgString.toValidJson(true),
                        object : TypeToken<BaseEventResp>() {}.type
                    )
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                } ?: return@forEach
                var isAdd = false
                // For example, two events with the same cache key: the first misses, creates and
                // stores a wrapper, and adds it. The second runs checkAndUpdate on that same
                // wrapper, so the set still ends with one entry.
                val value = cache[resp.cachePk()] ?: (BaseWEventResp::class.java
                    .getConstructor(WType::class.java)
                    .newInstance(WType(resp)) as W).also {
                        isAdd = true
                        cache[resp.cachePk()] = it
                    }
                // An existing wrapper is returned only when checkAndUpdate reports a change.
                val isUpdate = isAdd || (value as BaseWEventResp<BaseEventResp>).checkAndUpdate(resp)
                val msg = "isUpdate:$isUpdate"
                Repo.RsPushBuffer.logger.warn(msg)
                if (isUpdate) set.add(value)
            } catch (ex: Throwable) {
                Repo.RsPushBuffer.logger.error(ex.message.toString(), ex)
            }
        }
        return set
    }
}
