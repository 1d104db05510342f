/*
 * Holds a mutable sticker state code from the companion constants, plus the index of the sticker
 * it concerns; setValueWithStickerIdx updates both in one call.
 */
package net.ku.ku.module.ts.view

import androidx.annotation.IntDef

data class LeagueStickerState(var value: Int) {
    companion object {
        @IntDef(RemoveViewed, UnBindViewHolder, OnBindViewHolder, StickerClicked, ClickAndStartScrollToPosition, OnScrolled, FindAndPerformClickSticker, DataOnChanged)
        @Retention(AnnotationRetention.SOURCE)
        annotation class StickerClickState

        const val RemoveViewed = 0
        const val UnInit = -1
        const val UnBindViewHolder = 1
        const val OnBindViewHolder = 2
        const val StickerClicked = 3
        const val ClickAndStartScrollToPosition = 4
        const val OnScrolled = 5
        const val FindAndPerformClickSticker = 6
        const val DataOnChanged = 20
    }
    /**
     * Declared in the body, so it stays out of the data-class equals, hashCode and copy; only
     * value is compared.
     */
    var stickerIdx: Int = 0

    fun setValueWithStickerIdx(value: Int, stickerIdx: Int){
        this.value = value
        this.stickerIdx = stickerIdx
    }

}
