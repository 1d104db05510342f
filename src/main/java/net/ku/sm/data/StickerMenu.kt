/*
 * Keeps a menu tab's icon and sticker list, which stay null and empty until updateContent fills
 * them.
 */
package net.ku.sm.data

import android.net.Uri

import net.ku.sm.activity.view.talk.EmojiVersionData

data class StickerMenu(
    val type: String,
    val config: EmojiVersionData
) {
    var resPath: Uri? = null
        private set
    var contents: List<Sticker> = emptyList()
        private set

    fun updateContent() {
        resPath = stickTitleMap[type]
        // Sticker sets are keyed by the type in brackets, so type abc looks up "[abc]"; a missing
        // key gives an empty list.
        contents =
            if (config.isSticker) stickerMap["[$type]"] ?: emptyList() else emojiAll
    }
}
