/*
 * Merges pushed menu-update events into a caller-owned buffer keyed by cachePk and returns the
 * entries that changed. Each event's raw string is made valid JSON, parsed into an UpdateMenuResp,
 * and then either wrapped as a new buffer entry or checked against the existing one. Entries that
 * are new or changed are collected in order and unwrapped with asT.
 */
package net.ku.sm.activity.view.sport

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import net.ku.sm.SmApp
import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.resp.BaseEventResp
import net.ku.sm.service.resp.BaseWEventResp
import net.ku.sm.service.resp.UpdateMenuResp
import net.ku.sm.service.resp.WType
import net.ku.sm.service.resp.WUpdateMenuResp
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

/**
 * Bound reference to [Repo.RsPushBuffer.Companion]'s defMergeP, merging pushed menu updates into the buffer.
 */
class SportViewRegisteredEventInlinedMergePDefaultClosure(
    private val receiver: Repo.RsPushBuffer.Companion
) : (List<EventAction?>, MutableMap<String, WUpdateMenuResp>) -> List<UpdateMenuResp> {

    override fun invoke(
        eventList: List<EventAction?>,
        buffer: MutableMap<String, WUpdateMenuResp>
    ): List<UpdateMenuResp> {
        // An insertion-ordered set, so a buffer entry updated by several events in one batch is
        // returned once, at its first position.
        val set: MutableSet<WUpdateMenuResp> = LinkedHashSet<WUpdateMenuResp>()
        val eventListIt: Iterator<EventAction?> = eventList.iterator()

        while (true) {
            when {
                // When the list is exhausted, the changed wrappers are unwrapped; an empty event
                // list returns an empty list.
                !eventListIt.hasNext() -> return set.map {
                    it.asT()
                }
            }
            val event = eventListIt.next()
            try {
                if (event != null) {
                    val json = event.orgString
                    if (json != null) {
                        // A parse failure is logged and yields null, so that event is skipped
                        // without stopping the batch.
                        val updateMenuResp: UpdateMenuResp? = try {
                            val stringValidJson = json.toValidJson(true)
                            val type: Type =
                                object : TypeToken<UpdateMenuResp>() {}.type
                            gson.fromJson(stringValidJson, type)
                        } catch (thr: Throwable) {
                            SmApp.logger.warn(thr.message.toString())
                            null
                        }
                        if (updateMenuResp != null) {
                            var wEvent: WUpdateMenuResp? = buffer[updateMenuResp.cachePk()]
                            var isUpdate = false
                            // A key not yet in the buffer gets a new wrapper, built through its
                            // WType constructor, and is stored. It always counts as an update.
                            if (wEvent == null) {
                                wEvent =
                                    WUpdateMenuResp::class.java.getConstructor(
                                            WType::class.java
                                        )
                                        .newInstance(WType(updateMenuResp))
                                isUpdate = true
                                buffer[updateMenuResp.cachePk()] = wEvent
                            }
                            // An existing entry counts only if checkAndUpdate reports a change.
                            if (!isUpdate) {
                                isUpdate = wEvent.checkAndUpdate(updateMenuResp)
                            }
                            Repo.RsPushBuffer.logger.warn("isUpdate:$isUpdate")
                            if (isUpdate) {
                                set.add(wEvent)
                            }
                        }
                    }
                }
            } catch (thr: Throwable) {
                val logMsg: String = thr.message.toString()
                Repo.RsPushBuffer.logger.error(logMsg, thr)
            }
        }
    }
}
