/*
 * Models a speed test as finished, with an optional playing Uri, or testing while holding the last
 * finished state.
 */
package net.ku.sm.util

import android.net.Uri

sealed class SpeedTestState {

    data class Finish(val nowPlayUri:Uri? = null, val isFirst:Boolean = true):SpeedTestState() {
        /**
         * Declared in the body, so it is left out of equals, hashCode and toString, and each new
         * instance, copies included, stamps a fresh time.
         */
        val time: Long = System.currentTimeMillis()
    }

    data class Testing(val lastState: Finish):SpeedTestState() {
        val time: Long = System.currentTimeMillis()
    }
}
