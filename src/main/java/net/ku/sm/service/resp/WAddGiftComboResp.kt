/*
 * Merges a first AddGiftComboResp with later buffered ones into one current view, keeping a
 * separate WType holder per field: one for the combo index, two per combo keyed by gcId and three
 * per gift keyed by id. Construct it with the first response, pass each later response to
 * checkAndUpdate, then call asT to rebuild a single AddGiftComboResp. maxSn is the running maximum
 * of the sequence numbers met along the way, and it becomes the sn of the rebuilt response.
 */
package net.ku.sm.service.resp

import kotlin.math.max

import net.ku.sm.data.ws.response.WsData.GiftComboInfoData
import net.ku.sm.data.ws.response.WsData.GiftData

class WAddGiftComboResp(wType: WType<AddGiftComboResp>) :
    BaseWEventResp<AddGiftComboResp> {
    val action: String = wType.eventResp.action
    /**
     * Starts at the first response's sn and only grows, through max in checkIsUpdateByCache and
     * for new entries; asT writes it out as sn.
     */
    override var maxSn: Long = wType.eventResp.sn
    val giftComboIndex: WType<AddGiftComboResp> = wType.copy()
    /**
     * Both maps come from mutableMapOf and keep insertion order, so asT lists combos and gifts in
     * the order their keys were first seen.
     */
    val giftComboInfo: MutableMap<String, WGiftComboInfoResp> = mutableMapOf()
    val gift: MutableMap<String, WGiftResp> = mutableMapOf()

    init {
        // Every field of every combo gets its own copy; a later update of a single field can
        // then swap that field's holder without touching the others.
        with(wType.copy()) {
            eventResp.giftComboInfo.forEach {
                giftComboInfo[it.gcId] = WGiftComboInfoResp(
                    it.gcId,
                    wType.copy(),
                    wType.copy()
                )
            }
        }
        with(wType.copy()) {
            eventResp.gift.forEach {
                gift[it.id] = WGiftResp(
                    it.id,
                    wType.copy(),
                    wType.copy(),
                    wType.copy()
                )
            }
        }
    }

    /**
     * Runs the holder's own checkAndUpdate against resp, folds the Long it returns into maxSn and
     * passes on its Boolean, so callers only handle the flag.
     */
    private fun checkIsUpdateByCache(
        resp: AddGiftComboResp,
        type: WType<AddGiftComboResp>
    ): Boolean {
        val checkAndUpdateRes = type.checkAndUpdate(resp)
        maxSn = max(maxSn, checkAndUpdateRes.first)
        return checkAndUpdateRes.second
    }

    /**
     * Returns true when any holder reports a change or an unknown gcId or gift id appears; it does
     * not stop at the first change, so every holder and maxSn see the whole response.
     */
    override fun checkAndUpdate(bufferResp: AddGiftComboResp): Boolean {
        var isUpdate = false

        // The combo index holder is checked on every call, whatever the response carries.
        if (checkIsUpdateByCache(bufferResp, giftComboIndex)) {
            isUpdate = true
        }

        bufferResp.giftComboInfo.forEach { bufferGiftComboInfo ->
            val currentGiftComboInfo = giftComboInfo[bufferGiftComboInfo.gcId]
            // An unknown combo gets holders wrapping the whole buffered response, and maxSn is
            // raised to its sn; with maxSn 5 and a new gcId in a response with sn 8, maxSn ends at
            // 8.
            if (currentGiftComboInfo == null) {
                isUpdate = true
                giftComboInfo[bufferGiftComboInfo.gcId] = WGiftComboInfoResp(
                    bufferGiftComboInfo.gcId,
                    WType(bufferResp),
                    WType(bufferResp)
                )
                maxSn = max(maxSn, bufferResp.sn)
            } else {
                // Known combos check both fields unconditionally, unlike gifts below, which skip
                // fields that are null in the buffer.
                if (checkIsUpdateByCache(bufferResp, currentGiftComboInfo.gcName)) {
                    isUpdate = true
                }
                if (checkIsUpdateByCache(bufferResp, currentGiftComboInfo.giftIndex)) {
                    isUpdate = true
                }
            }
        }

        bufferResp.gift.forEach { bufferGift ->
            val currentGift = gift[bufferGift.id]
            if (currentGift == null) {
                isUpdate = true
                gift[bufferGift.id] = WGiftResp(
                    bufferGift.id,
                    WType(bufferResp),
                    WType(bufferResp),
                    WType(bufferResp)
                )
                maxSn = max(maxSn, bufferResp.sn)
            } else {
                // A null name, num or preview leaves that field's holder untouched, so the older
                // value survives into asT.
                bufferGift.name?.let { if (checkIsUpdateByCache(bufferResp, currentGift.name)) isUpdate = true }
                bufferGift.num?.let { if (checkIsUpdateByCache(bufferResp, currentGift.num)) isUpdate = true }
                bufferGift.preview?.let { if (checkIsUpdateByCache(bufferResp, currentGift.preview)) isUpdate = true }
            }
        }

        return isUpdate
    }

    /**
     * Each field is looked up by id in the response its own holder keeps, so one gift's name and
     * num may come from different responses; a field is null when that response has no entry for
     * the id.
     */
    override fun asT(): AddGiftComboResp =
        AddGiftComboResp(
            action = action,
            giftComboIndex = giftComboIndex.eventResp.giftComboIndex,
            giftComboInfo = giftComboInfo.values.map { wGiftComboInfoResp ->
                GiftComboInfoData(
                    gcId = wGiftComboInfoResp.gcId,
                    gcName = wGiftComboInfoResp.let {
                        val where = { cachedData: GiftComboInfoData ->
                            cachedData.gcId == wGiftComboInfoResp.gcId
                        }
                        it.gcName.eventResp.giftComboInfo.firstOrNull(where)?.gcName
                    },
                    giftIndex = wGiftComboInfoResp.let {
                        val where = { cachedData: GiftComboInfoData ->
                            cachedData.gcId == wGiftComboInfoResp.gcId
                        }
                        it.giftIndex.eventResp.giftComboInfo.firstOrNull(where)?.giftIndex
                    }
                )
            },
            gift = gift.values.map { wGiftResp ->
                GiftData(
                    id = wGiftResp.id,
                    name = wGiftResp.name.eventResp.gift.firstOrNull { it.id == wGiftResp.id }?.name,
                    num = wGiftResp.num.eventResp.gift.firstOrNull { it.id == wGiftResp.id }?.num,
                    preview = wGiftResp.preview.eventResp.gift.firstOrNull { it.id == wGiftResp.id }?.preview
                )
            },
            sn = maxSn
        )

    data class WGiftComboInfoResp(
        val gcId: String,
        val gcName: WType<AddGiftComboResp>,
        val giftIndex: WType<AddGiftComboResp>
    )

    data class WGiftResp(
        val id: String,
        val name: WType<AddGiftComboResp>,
        val num: WType<AddGiftComboResp>,
        val preview: WType<AddGiftComboResp>
    )
}
