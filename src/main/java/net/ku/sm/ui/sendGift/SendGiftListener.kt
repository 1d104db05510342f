/*
 * Callback contract for opening transfer, submitting a DonateGiftReq and reporting visibility;
 * visibleEvent defaults to nothing.
 */
package net.ku.sm.ui.sendGift

import net.ku.sm.api.req.DonateGiftReq

interface SendGiftListener {
    // 進入轉帳頁面
    fun showTransferDialog()

    // 傳送贈送禮物資訊
    fun sendGift(req: DonateGiftReq)

    // 打賞視窗 介面事件可見狀態
    fun visibleEvent(visible: Int) {}
}
