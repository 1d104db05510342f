/*
 * Installs a click listener that applies the ClickType's throttling mode. Refused clicks are
 * reported through clickTooFast, and allowed clicks go to otherRegulation, which calls mainEvent
 * by default.
 */
@file:JvmName("ClickUtilKt")

package net.ku.ku.module.common.util

import android.view.View

/**
 * 單位是毫秒
 */
private const val Default_Click_Limit_Millis = 1000L

infix fun View.setCustomClickListener(type: ClickType) {
    // This runs once, when the listener is installed, so a CustomClickSettingException is thrown
    // before any listener is set.
    type.checkCustomTypeSetting()
    this.setOnClickListener {
        val isClickAllowed = when (type.mode) {
            // None always lets the click through.
            ClickMode.None -> true
            ClickMode.Default -> {
                with(ClickUtil) {
                    this@setCustomClickListener.checkFastClickByView(type.interval)
                }
            }
            ClickMode.CheckByAll -> ClickUtil.checkFastClick(interval = type.interval)
        }

        if (!isClickAllowed) {
            type.listener.clickTooFast()
            return@setOnClickListener
        }

        //other regulation
        type.otherRegulation(this)
    }
}
