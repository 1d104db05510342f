/*
 * Holds one lobby tab's name id, game type, group list and selection flag.
 */
package net.ku.ku.activity.gameList.adapter

data class GameLobbyTabItem(
    val nameId: Int,
    val gameType: String,
    val gameGroup: Array<String>,
    var isSelected: Boolean = false
)
