/*
 * Screens the sticker menu runs in; Live selects a different press colour.
 */
package net.ku.sm.activity.view.talk

enum class StickerMenuMode {
    Live,
    Sport,
    Show,
    Activity
}
