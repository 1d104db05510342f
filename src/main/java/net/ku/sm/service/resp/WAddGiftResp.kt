/*
 * Keeps the current view of a stream of AddGiftResp events by holding a separate WType per field:
 * one for the gift index and three per gift keyed by id. The constructor seeds the holders from
 * the first response. checkAndUpdate merges each later response while raising maxSn to the largest
 * sequence number seen, and asT rebuilds a single AddGiftResp from the holders.
 */
package net.ku.sm.service.resp

import kotlin.math.max

import net.ku.sm.data.ws.response.WsData.GiftData

class WAddGiftResp(wType: WType<AddGiftResp>) : BaseWEventResp<AddGiftResp> {
    val action: String = wType.eventResp.action
    /**
     * Seeded from the first response and only raised through max; asT emits it as sn.
     */
    override var maxSn: Long = wType.eventResp.sn
    val giftIndex: WType<AddGiftResp> = wType.copy()
    /**
     * This map comes from mutableMapOf and keeps insertion order, so asT emits gifts in the order
     * their ids first appeared.
     */
    val gift: MutableMap<String, WGiftResp> = mutableMapOf()

    init {
        // Each gift field starts with its own copy of the first response; later updates replace per-field
        // holders separately.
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
     * Unlike the combo variant, the gift index is checked only when the response carries one, and
     * a null gift list skips the per-gift pass entirely. Returns true if any holder changed or a
     * new id appeared.
     */
    override fun checkAndUpdate(resp: AddGiftResp): Boolean {
        var isUpdate = false
        resp.giftIndex?.let {
            val checkAndUpdateRes = giftIndex.checkAndUpdate(resp)
            maxSn = max(maxSn, checkAndUpdateRes.first)
            if (checkAndUpdateRes.second) {
                isUpdate = true
            }
        }
        val bufferGifts: List<GiftData>? = resp.gift
        bufferGifts?.forEach { bufferGiftData ->
            val currentWGift = gift[bufferGiftData.id]
            // A new id gets three holders wrapping the whole response; with maxSn 5 and a response
            // with sn 7, maxSn becomes 7.
            if (currentWGift == null) {
                gift[bufferGiftData.id] = WGiftResp(
                    bufferGiftData.id,
                    WType(resp),
                    WType(resp),
                    WType(resp)
                )
                maxSn = max(maxSn, resp.sn)
                isUpdate = true
            } else {
                // Only fields present in the buffered gift are checked, so null fields keep their
                // earlier holder.
                bufferGiftData.name?.let {
                    val checkAndUpdateRes = currentWGift.name.checkAndUpdate(resp)
                    maxSn = max(maxSn, checkAndUpdateRes.first)
                    if (checkAndUpdateRes.second) {
                        isUpdate = true
                    }
                }
                bufferGiftData.num?.let {
                    val checkAndUpdateRes = currentWGift.num.checkAndUpdate(resp)
                    maxSn = max(maxSn, checkAndUpdateRes.first)
                    if (checkAndUpdateRes.second) {
                        isUpdate = true
                    }
                }
                bufferGiftData.preview?.let {
                    val checkAndUpdateRes = currentWGift.preview.checkAndUpdate(resp)
                    maxSn = max(maxSn, checkAndUpdateRes.first)
                    if (checkAndUpdateRes.second) {
                        isUpdate = true
                    }
                }
            }
        }
        return isUpdate
    }

    /**
     * Each field is read from the response its own holder keeps, matched by id; a field comes out
     * null when that response has no entry for the id.
     */
    override fun asT(): AddGiftResp = AddGiftResp(
        action = action,
        giftIndex = giftIndex.eventResp.giftIndex,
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

    data class WGiftResp(
        val id: String,
        val name: WType<AddGiftResp>,
        val num: WType<AddGiftResp>,
        val preview: WType<AddGiftResp>
    )
}
