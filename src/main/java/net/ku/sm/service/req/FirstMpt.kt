/*
 * Lint-only IntDef used on the pt type in FirstM; it allows just All and Hot, and both are
 * negative.
 */
package net.ku.sm.service.req

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
@IntDef(FirstMpt.All, FirstMpt.Hot)
annotation class FirstMpt {
    companion object {
        const val All = -1 // 全部
        const val Hot = -2 // 熱門
    }
}
