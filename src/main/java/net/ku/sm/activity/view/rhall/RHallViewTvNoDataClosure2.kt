/*
 * Lazily creates the empty-state text view with a generated id; the empty-state icon chains its
 * bottom to this id.
 */
package net.ku.sm.activity.view.rhall

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat

internal class RHallViewTvNoDataClosure2(
    private val context: Context
) : () -> AppCompatTextView {
    override fun invoke(): AppCompatTextView {
        return AppCompatTextView(context).apply {
            id = ViewCompat.generateViewId()
        }
    }
}
