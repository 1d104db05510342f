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
    val subIconId_2: Int = 0) {

    /**
     * The form GameListIdDelegate and GameListGridAdapter build items with: type is the remark
     * type, image the icon, imageId (or hotBkgId) the background, logoLive and logoSport the two
     * sub icons. No view reads a logo padding.
     */
    constructor(
        game: Game,
        type: Int,
        image: Int,
        isMaintenance: Boolean,
        isEntrance: Boolean = true,
        imageId: Int = R.drawable.img_game_list_live_bg,
        hotBkgId: Int = imageId,
        isSportEntrance: Boolean = true,
        logoLive: Int = 0,
        logoSport: Int = 0,
        logoPadding: Int? = null
    ) : this(game, type, image, isMaintenance, isEntrance = isEntrance, bgId = hotBkgId, isSportEntrance = isSportEntrance, subIconId_1 = logoLive, subIconId_2 = logoSport)

    /**
     * The form GameListDelegate builds items with: serviceID is the game, group the remark type,
     * logo the icon, bg the background, logoWidth and logoHeight the icon size.
     */
    constructor(
        serviceID: Game,
        group: Int,
        logo: Int,
        isMaintenance: Boolean,
        bg: Int,
        isEntrance: Boolean = true,
        isSportEntrance: Boolean = true,
        logoWidth: Int? = null,
        logoHeight: Int? = null
    ) : this(serviceID, group, logo, isMaintenance, isEntrance = isEntrance, bgId = bg, iconWidth = logoWidth, iconHeight = logoHeight, isSportEntrance = isSportEntrance)
}
