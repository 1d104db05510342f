/*
 * Receives allowed clicks; clickTooFast is optional and does nothing by default.
 */
package net.ku.ku.module.common.util

import android.view.View

interface OnCustomClickListener {
    fun mainEvent(v: View)

    fun clickTooFast() {
    }
}
