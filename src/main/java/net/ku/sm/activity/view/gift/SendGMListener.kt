/*
 * Contract for updating gift send status, checking schedule ids, and showing gift messages.
 */
package net.ku.sm.activity.view.gift

interface SendGMListener {
    fun updateGiftStatus(gift: SendGift): SendGiftStatus
    fun checkSchID(mode: Int, schId: Int): Boolean
    fun showGiftMsg(gift: SendGift)
}
