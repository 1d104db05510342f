/*
 * Merges UpdateGiftComboResp events field by field. The combo index and each field of each
 * combo-info and gift entry get their own WType wrapper, so each field keeps the highest-sn event
 * that carried it. checkAndUpdate pushes a new event into the matching wrappers and adds entries
 * for unseen ids. asT rebuilds one response by reading each field from its wrapper's event, and
 * maxSn rises to the highest sn seen.
 */
package net.ku.sm.service.resp

import net.ku.sm.data.ws.response.WsData
import kotlin.math.max

class WUpdateGiftComboResp(wType: WType<UpdateGiftComboResp>) :
    BaseWEventResp<UpdateGiftComboResp> {
    val action: String
    val giftComboIndex: WType<UpdateGiftComboResp>
    /**
     * Keyed by gcId; checkAndUpdate only adds entries here and does not remove them.
     */
    val giftComboInfo: MutableMap<String, WGiftComboInfoResp>
    val gift: MutableMap<String, WGiftResp>
    override var maxSn: Long

    data class WGiftComboInfoResp(
        val gcId: String,
        val gcName: WType<UpdateGiftComboResp>,
        val giftIndex: WType<UpdateGiftComboResp>,
    )

    data class WGiftResp(
        val id: String,
        val name: WType<UpdateGiftComboResp>,
        val num: WType<UpdateGiftComboResp>,
        val preview: WType<UpdateGiftComboResp>,
    )

    init {
        action = wType.eventResp.action
        giftComboIndex = wType.copy()
        // every field of every entry gets its own copy
        giftComboInfo = wType.copy().let { type ->
            type.eventResp.giftComboInfo.associateBy { data ->
                data.gcId
            }.mapValues {
                // Every wrapper starts from the initial event. associateBy keeps the last entry
                // when a gcId repeats, and the same holds for gift ids below.
                WGiftComboInfoResp(
                    gcId = it.value.gcId,
                    gcName = wType.copy(),
                    giftIndex = wType.copy(),
                )
            }.toMutableMap()
        }
        gift = wType.copy().let { type ->
            type.eventResp.gift.associateBy { data -> data.id }.mapValues {
                WGiftResp(
                    id = it.value.id,
                    name = wType.copy(),
                    num = wType.copy(),
                    preview = wType.copy(),
                )
            }.toMutableMap()
        }
        maxSn = wType.eventResp.sn
    }

    override fun checkAndUpdate(bufferResp: UpdateGiftComboResp): Boolean {
        var updated = false
        // Shared by every field: a wrapper that took the event marks the merge as updated, and
        // maxSn rises to the sn it reports.
        fun checkIsUpdate(eventValueWType: WType<UpdateGiftComboResp>) {
            val (sn, checkAndUpdate) = eventValueWType.checkAndUpdate(bufferResp)
            maxSn = max(maxSn, sn)
            if (checkAndUpdate) updated = true
        }

        // This uses run rather than ?.run, so the index wrapper is checked on every event, as are
        // both combo-info fields below.
        bufferResp.giftComboIndex.run {
            checkIsUpdate(eventValueWType = this@WUpdateGiftComboResp.giftComboIndex)
        }

        bufferResp.giftComboInfo.forEach { gcInfo ->
            val giftComboInfoResp = giftComboInfo[gcInfo.gcId]
            // An unseen gcId starts all its wrappers at this event and counts as an update without
            // any sn comparison.
            if (giftComboInfoResp == null) {
                updated = true
                giftComboInfo[gcInfo.gcId] = WGiftComboInfoResp(
                    gcId = gcInfo.gcId,
                    gcName = WType(bufferResp),
                    giftIndex = WType(bufferResp),
                )
                maxSn = max(maxSn, bufferResp.sn)
            } else {
                gcInfo.gcName.run {
                    val eventValueWType = giftComboInfoResp.gcName
                    checkIsUpdate(eventValueWType)
                }
                gcInfo.giftIndex.run {
                    val eventValueWType = giftComboInfoResp.giftIndex
                    checkIsUpdate(eventValueWType)
                }
            }
        }

        bufferResp.gift.forEach { gift ->
            val giftResp = this@WUpdateGiftComboResp.gift[gift.id]
            if (giftResp == null) {
                updated = true
                this@WUpdateGiftComboResp.gift[gift.id] = WGiftResp(
                    id = gift.id,
                    name = WType(bufferResp),
                    num = WType(bufferResp),
                    preview = WType(bufferResp)
                )
                maxSn = max(maxSn, bufferResp.sn)
            } else {
                // Only fields present in the event are checked, and each gets the whole event. For
                // example, an event with sn 8 carrying only num moves the num wrapper to 8, while
                // name and preview keep their older events.
                gift.name?.let { checkIsUpdate(giftResp.name) }
                gift.num?.let { checkIsUpdate(giftResp.num) }
                gift.preview?.let { checkIsUpdate(giftResp.preview) }
            }
        }
        return updated
    }

    /**
     * Each field is looked up by id inside its wrapper's event and becomes null if that event
     * lacks the entry. Entries follow map insertion order, with initial ones first and later
     * additions after.
     */
    override fun asT(): UpdateGiftComboResp {
        return UpdateGiftComboResp(
            action = action,
            giftComboIndex = giftComboIndex.eventResp.giftComboIndex,
            giftComboInfo = giftComboInfo.values.map { wGiftComboInfoResp ->
                WsData.GiftComboInfoData(
                    gcId = wGiftComboInfoResp.gcId,
                    gcName = wGiftComboInfoResp.gcName.eventResp.giftComboInfo.find { giftComboInfoData ->
                        giftComboInfoData.gcId == wGiftComboInfoResp.gcId
                    }?.gcName,
                    giftIndex = wGiftComboInfoResp.giftIndex.eventResp.giftComboInfo.find { giftComboInfoData ->
                        giftComboInfoData.gcId == wGiftComboInfoResp.gcId
                    }?.giftIndex,
                )
            },
            gift = gift.values.map { wGiftResp ->
                WsData.GiftData(
                    id = wGiftResp.id,
                    name = wGiftResp.name.eventResp.gift.find { it.id == wGiftResp.id }?.name,
                    num = wGiftResp.num.eventResp.gift.find { it.id == wGiftResp.id }?.num,
                    preview = wGiftResp.preview.eventResp.gift.find { it.id == wGiftResp.id }?.preview,
                )
            },
            sn = maxSn,
        )
    }
}
