/*
 * Merges partial gift-update events into one held state, keeping the gift index, name, num and
 * preview each in its own WType copy. checkAndUpdate passes an incoming UpdateGiftResp only to the
 * copies whose field it carries, reports whether any copy changed and raises maxSn. asT then
 * rebuilds a full UpdateGiftResp from those copies and maxSn.
 */
package net.ku.sm.service.resp

import kotlin.math.max
import net.ku.sm.data.ws.response.WsData

class WUpdateGiftResp(wType: WType<UpdateGiftResp>) : BaseWEventResp<UpdateGiftResp> {

    val action = wType.eventResp.action
    val giftIndex = wType.copy()
    /**
     * The id is read once here; no later step updates it.
     */
    val gift = WGiftResp(
        wType.copy().eventResp.gift.id,
        wType.copy(),
        wType.copy(),
        wType.copy(),
    )

    /**
     * Starts at the first event's sn and can only grow, because every update goes through max.
     */
    override var maxSn: Long = wType.eventResp.sn

    override fun checkAndUpdate(resp: UpdateGiftResp): Boolean {
        var isDirty = false
        // A null field skips its copy, leaving that value and maxSn as they were.
        resp.giftIndex?.let {
            val (updatedMaxSn, isUpdated) = giftIndex.checkAndUpdate(resp)
            // For example, maxSn 5 with updatedMaxSn 3 stays 5.
            maxSn = max(maxSn, updatedMaxSn)
            if (isUpdated) {
                isDirty = true
            }
        }

        val giftResp = resp.gift
        if (giftResp != null) {
            giftResp.name?.let {
                val (updatedMaxSn, isUpdated) = gift.name.checkAndUpdate(resp)
                maxSn = max(maxSn, updatedMaxSn)
                if (isUpdated) {
                    isDirty = true
                }
            }
            giftResp.num?.let {
                val (updatedMaxSn, isUpdated) = gift.num.checkAndUpdate(resp)
                maxSn = max(maxSn, updatedMaxSn)
                if (isUpdated) {
                    isDirty = true
                }
            }
            giftResp.preview?.let {
                val (updatedMaxSn, isUpdated) = gift.preview.checkAndUpdate(resp)
                maxSn = max(maxSn, updatedMaxSn)
                if (isUpdated) {
                    isDirty = true
                }
            }
        }
        return isDirty
    }

    override fun asT(): UpdateGiftResp {
        return UpdateGiftResp(
            action = action,
            giftIndex = giftIndex.eventResp.giftIndex,
            gift = WsData.GiftData(
                id = gift.id,
                name = gift.name.eventResp.gift.name,
                num = gift.num.eventResp.gift.num,
                preview = gift.preview.eventResp.gift.preview,
            ),
            sn = maxSn
        )
    }

    data class WGiftResp(
        val id: String,
        val name: WType<UpdateGiftResp>,
        val num: WType<UpdateGiftResp>,
        val preview: WType<UpdateGiftResp>,
    )

}
