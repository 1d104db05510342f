/*
 * Source-retained IntDef that lets lint limit an annotated Int type to the five page modes below;
 * it leaves nothing at runtime.
 */
package net.ku.sm.service.req

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
@IntDef(FirstMmode.Search, FirstMmode.Sport, FirstMmode.Show, FirstMmode.Live, FirstMmode.Activity)
annotation class FirstMmode {
    companion object {
        /**
         * Search is the only negative value in this set.
         */
        const val Search = -1 // 搜尋頁
        const val Sport = 1 // 體育直播頁
        const val Show = 2 // 性感直播頁
        const val Live = 3 // 棋牌
        const val Activity = 4 // 活動頁
    }
}
