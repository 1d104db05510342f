/*
 * Declares a runtime-retained annotation whose companion holds string constants naming live-stream
 * screens: the index tabs, the room types, and pages such as gift records, block management, the
 * schedule, maintenance and watch history. Each constant's value is identical to its own name, so
 * a stored or logged tag maps straight back to its constant.
 */
package net.ku.sm.value

/**
 * RUNTIME retention keeps the annotation readable through reflection while the app runs.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class LiveTag {
    /**
     * These are compile-time constants, so they can be used as annotation arguments and in when
     * branches.
     */
    companion object {

        /** 直播首頁 */
        const val LIVE_INDEX_BEAUTY="LIVE_INDEX_BEAUTY"
        /** 直播收藏 */
        const val LIVE_INDEX_LIKE="LIVE_INDEX_LIKE"
        /** 直播搜尋 */
        const val LIVE_INDEX_SEARCH="LIVE_INDEX_SEARCH"
        /** 直播秀場 */
        const val LIVE_INDEX_SHOW="LIVE_INDEX_SHOW"
        /** 直播排行 */
        const val LIVE_INDEX_RANK="LIVE_INDEX_RANK"
        /** 直播運動 */
        const val LIVE_INDEX_SPORT="LIVE_INDEX_SPORT"

        /** 靚播房 */
        const val LIVE_INDEX_BEAUTY_ROOM="LIVE_INDEX_BEAUTY_ROOM"
        /** 靚播介紹 */
        const val LIVE_INDEX_BEAUTY_INTRODUCTION="LIVE_INDEX_BEAUTY_INTRODUCTION"
        /** 靚播禮物記錄 */
        const val LIVE_INDEX_GIFT_RECORD = "LIVE_INDEX_GIFT_RECORD"

        /** 秀場房  */
        const val LIVE_INDEX_SHOW_ROOM="LIVE_INDEX_SHOW_ROOM"
        /** 秀場活動房  */
        const val LIVE_INDEX_SHOW_ACTIVITY_ROOM="LIVE_INDEX_SHOW_ACTIVITY_ROOM"
        /** 秀場房關閉 */
        const val LIVE_INDEX_SHOW_ROOM_CLOSE="LIVE_INDEX_SHOW_ROOM_CLOSE"

        /** 運動房  */
        const val LIVE_INDEX_SPORT_ROOM="LIVE_INDEX_SPORT_ROOM"

        /** 私密時間記錄  */
        const val LIVE_INDEX_PRIVATE_BEAUTY_RECORD="LIVE_INDEX_PRIVATE_BEAUTY_RECORD"

        /** 主播屏蔽管理 */
        const val LIVE_INDEX_ROOM_BLOCK="LIVE_INDEX_ROOM_BLOCK"

        /** 主播班表 */
        const val LIVE_INDEX_SCHEDULE="LIVE_INDEX_SCHEDULE"

        /** 維護中 */
        const val LIVE_INDEX_MAINTAIN="LIVE_INDEX_MAINTAIN"
        /** 觀看紀錄 */
        const val LIVE_INDEX_WATCH_HISTORY="LIVE_INDEX_WATCH_HISTORY"
    }
}
