/*
 * Names the drt codes 1 to 4 for FirstLB as constants; with source retention, nothing checks at
 * runtime that a value passed is one of them.
 */
package net.ku.sm.service.req

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * [FirstLB] drt
 */
@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class FirstLBdrt {
    companion object {
        /**
         * 日
         */
        const val Day = 1

        /**
         * 週
         */
        const val OneWeek = 2

        /**
         * 雙周
         */
        const val TwoWeek = 3

        /**
         * 月
         */
        const val Month = 4
    }
}
