/*
 * Lazily creates the empty-state image view with a generated id, which the no-data text's
 * constraints use as a chain anchor.
 */
package net.ku.sm.activity.view.rhall

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

internal class RHallViewImgNoDataClosure2(
    private val context: Context
) : () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView {
        return AppCompatImageView(context).apply {
            id = ViewCompat.generateViewId()
        }
    }
}
