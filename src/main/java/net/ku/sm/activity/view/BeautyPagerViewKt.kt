package net.ku.sm.activity.view

/**
 * 快捷跳轉過濾值
 */
@Deprecated("改用V2, 因為裡面可能有私密主播的相關邏輯, 先不刪除")
const val FLING_PASS = 50

/**
 * 頁面選中開始標記
 */
private const val OnPageSelectedStart = "onPageSelectedStart"

/**
 * 頁面選中結束標記
 */
private const val OnPageSelectedEnd = "onPageSelectedEnd"
