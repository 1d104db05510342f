package net.ku.ku.util

/**
 * One image of a carousel: its image and the page it opens, with how that page is shown.
 */
data class CarouselItem(
    val iconUrl: String,
    val link: String,
    val showTopBar: Boolean,
    val showFooterBar: Boolean,
    val isOpenOutSide: Boolean
)
