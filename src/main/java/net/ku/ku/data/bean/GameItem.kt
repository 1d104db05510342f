package net.ku.ku.data.bean

import net.ku.ku.R
import net.ku.ku.value.Game

/**
 * Defaults describe a single-span list entry in a four-column row using the live-game background.
 */
data class GameItem(
    val game: Game,
    val remarkType: Int,
    val iconId: Int = 0,
    var isMaintain: Boolean = false,
    var spanSize: Int = 1,
    var spanGravity: Int = 0,
    var itemCountByColumn: Int = 4,
    var isEntrance: Boolean = true,
    val bgId: Int = R.drawable.img_game_list_live_bg,
    val iconWidth: Int? = null,
    val iconHeight: Int? = null,
    var isSportEntrance: Boolean = true,
    val subIconId_1: Int = 0,
    val subIconId_2: Int = 0)
