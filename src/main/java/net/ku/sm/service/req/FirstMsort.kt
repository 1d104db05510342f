/*
 * Lint-only IntDef for FirstM.sort; it also targets value parameters because FirstM puts it on the
 * constructor parameter, not on the type.
 */
package net.ku.sm.service.req

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
@IntDef(FirstMsort.Hot, FirstMsort.Time)
annotation class FirstMsort {
    companion object {
        const val Hot = 1 // 搜尋頁+活動頁:熱門
        const val Time = 2 // 搜尋頁+活動頁:時間
    }
}
