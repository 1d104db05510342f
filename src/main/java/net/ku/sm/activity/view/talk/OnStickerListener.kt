/*
 * Declares one callback, updateSticker, for implementers to supply.
 */
package net.ku.sm.activity.view.talk

interface OnStickerListener {
    fun updateSticker()
}
