/*
 * Maps a position to the adapter's sticker at that index, or to null when out of range.
 */
package net.ku.sm.activity.view.talk

import net.ku.sm.data.Sticker

internal class StickerListAdapterStickerHolderBindClosure1x3x2(
    private val adapter: StickerListAdapter
) : (Int) -> Sticker? {

    override fun invoke(pos: Int): Sticker? {
        return adapter.dataList.getOrNull(pos)
    }

}
