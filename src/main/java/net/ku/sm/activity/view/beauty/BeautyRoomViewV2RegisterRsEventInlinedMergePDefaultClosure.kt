/*
 * Merges a batch of pushed event actions into a cache of wrapped live-update responses keyed by
 * cachePk. It returns only the entries that are new or changed. Null actions, actions with no
 * orgString and strings that fail to parse are skipped. The map argument is mutated, so it carries
 * state from one call to the next.
 */
package net.ku.sm.activity.view.beauty

import com.google.gson.reflect.TypeToken
import kotlin.jvm.functions.Function2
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

class BeautyRoomViewV2RegisterRsEventInlinedMergePDefaultClosure(companion: Repo.RsPushBuffer.Companion) :
    Function2<List<EventAction?>, MutableMap<String, WUpdateLiveResp>, List<UpdateLiveResp>> {
    // 依 cachePk 合併事件，只回傳有更新的項目
    override fun invoke(
        p0: List<EventAction?>,
        p1: MutableMap<String, WUpdateLiveResp>,
    ): List<UpdateLiveResp> {
        // A LinkedHashSet keeps first-insertion order and drops repeats. Two changed actions for
        // one key in the same batch therefore yield a single entry.
        val set = LinkedHashSet<WUpdateLiveResp>()
        for (action in p0) {
            if (action == null) continue
            try {
                val orgString = action.orgString ?: continue
                var isUpdate = true
                val resp: UpdateLiveResp = try {
                    gson.fromJson<UpdateLiveResp>(
                        orgString.toValidJson(true),
                        object : TypeToken<UpdateLiveResp>() {}.type
                    )
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                } ?: continue
                // A key seen for the first time gets a wrapper built by reflection and stored, and
                // counts as an update. For a known key, checkAndUpdate decides. Example: actions A
                // (new), A (unchanged), B (new) give [A, B].
                var w = p1[resp.cachePk()]
                if (w == null) {
                    w = WUpdateLiveResp::class.java.getConstructor(WType::class.java).newInstance(WType(resp))
                    p1[resp.cachePk()] = w
                } else {
                    isUpdate = false
                }
                if (!isUpdate) {
                    isUpdate = w.checkAndUpdate(resp)
                }
                Repo.RsPushBuffer.logger.warn("isUpdate:$isUpdate")
                if (isUpdate) {
                    set.add(w)
                }
            } catch (e: Throwable) {
                // A failure in one action is logged here and the loop goes on to the next action.
                Repo.RsPushBuffer.logger.error(e.message.toString(), e)
            }
        }
        // Each collected wrapper is turned back into an UpdateLiveResp through asT().
        return set.map { it.asT() }.toList()
    }

}
