/*
 * One node of a league, game and odds tree: itemType takes a companion constant, and subList holds
 * the node's children.
 */
package net.ku.ku.module.ts.data

/**
 * 目錄「聯盟」、「遊戲」與「賠率」這三層結構的資料類別
 */
class TSOddsItem(
    var itemType: Int, var itemKey: String?, val parent: TSOddsItem?
) {
    companion object {
        const val ITEM_TYPE_LEAGUE = 0
        const val ITEM_TYPE_GAME = 1
        const val ITEM_TYPE_ODDS = 2
        const val ITEM_TYPE_NULL = 3
    }

    var childCount = 0

    var subList: List<TSOddsItem>? = null

    var visibility = true

    var showChilds = true
}
