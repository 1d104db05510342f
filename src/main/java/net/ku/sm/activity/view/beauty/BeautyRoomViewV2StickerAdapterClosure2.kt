/*
 * Factory callback that builds a new StickerAdapter in Live menu mode on each invoke, from the
 * room view's sticker menu list, sticker list and sticker-visibility image.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context

import net.ku.sm.activity.view.talk.StickerAdapter
import net.ku.sm.activity.view.talk.StickerMenuMode

internal class BeautyRoomViewV2StickerAdapterClosure2(
    private val context: Context, private val roomView: BeautyRoomViewV2
) : () -> StickerAdapter {
    override fun invoke(): StickerAdapter {
        return StickerAdapter(
            context,
            StickerMenuMode.Live,
            roomView.rvStickerMenu,
            roomView.rvStickerList,
            roomView.imgStickerVisible
        )
    }
}
