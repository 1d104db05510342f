package net.ku.sm.activity.view.talk

/**
 * Type code for emoji items; STICKER_TYPE_STICKER (2) marks full stickers.
 */
const val STICKER_TYPE_EMOJI = 1

const val STICKER_TYPE_STICKER = 2
