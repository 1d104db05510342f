/*
 * Names relative cache folders for animation files and stickers, each ending in a slash.
 */
package net.ku.sm.value

enum class SMCacheFile constructor(
    /** 取得檔名路徑 */
    val origin: String
) {
    /** 動畫檔案路徑 */
    AniFile("anifile/"),

    /** 貼圖檔案路徑 */
    Sticker("sm/sticker/")

}
