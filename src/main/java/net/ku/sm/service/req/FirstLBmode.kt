/*
 * Names the mode codes for FirstLB; the constants are 4, 5 and 6, listed out of numeric order, and
 * with source retention nothing enforces them at runtime.
 */
package net.ku.sm.service.req

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * [FirstLB] mode
 */
@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class FirstLBmode {
    companion object {
        /**
         * 所有消費
         */
        const val All = 4           // 所有消費

        /**
         * 完成打賞
         */
        const val Donate = 6        // 完成打賞

        /**
         * 總人氣
         */
        const val Popularity = 5    // 總人氣
    }
}
