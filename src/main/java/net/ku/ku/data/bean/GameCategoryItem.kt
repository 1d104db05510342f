package net.ku.ku.data.bean

/**
 * 遊戲分類作用的Bean
 */
data class GameCategoryItem(
    val title       : String,
    val iconId      : Int,
    val category    : Int,
    var isSelect    : Boolean = false
)
