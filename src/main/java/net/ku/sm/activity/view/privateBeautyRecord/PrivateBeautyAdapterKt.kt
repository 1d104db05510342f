/*
 * View-type codes for the adapter's rows; Get and Use also mark its mode.
 */
package net.ku.sm.activity.view.privateBeautyRecord

/** 我換到的美顏紀錄 */
internal const val PrivateBeautyTotal = 4
const val PrivateBeautyGet = 14
const val PrivateBeautyUse = 15

internal const val PrivateBeautyGetTitle = 2
internal const val PrivateBeautyUseTitle = 3
