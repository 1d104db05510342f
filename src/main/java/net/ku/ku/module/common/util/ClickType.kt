/*
 * Bundles a click listener with a throttling mode and an interval, both set fluently; subclasses
 * may check their settings or step in before mainEvent runs.
 */
package net.ku.ku.module.common.util

import android.view.View

open class ClickType(val listener: OnCustomClickListener) {
    var mode = ClickMode.Default
        private set
    var interval: Long = 1000
        private set

    fun setMode(mode: ClickMode): ClickType = apply {
        this.mode = mode
    }

    fun setInterval(interval: Long): ClickType = apply {
        this.interval = interval
    }

    @Throws(CustomClickSettingException::class)
    open fun checkCustomTypeSetting() {
    }

    open fun otherRegulation(view: View) {
        listener.mainEvent(view)
    }
}
