/*
 * A source-only IntDef that lets lint limit annotated int parameters to AppInBackground (1000) or
 * CurrentActivityIn3party (2000).
 */
package net.ku.ku.util

import androidx.annotation.IntDef

@IntDef(StoreMessageType.CurrentActivityIn3party,
        StoreMessageType.AppInBackground)
/**
 * SOURCE retention keeps the annotation out of the compiled classes, so nothing is checked at
 * runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class StoreMessageType {
    companion object {
        const val AppInBackground = 1000
        const val CurrentActivityIn3party = 2000
    }
}
