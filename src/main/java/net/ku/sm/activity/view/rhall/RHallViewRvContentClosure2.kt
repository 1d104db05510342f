/*
 * Lazily creates the hall content RecyclerView with a generated id; its constraints fill the space
 * below the slider.
 */
package net.ku.sm.activity.view.rhall

import android.content.Context

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

internal class RHallViewRvContentClosure2(
    private val context: Context
) : () -> RecyclerView {
    override fun invoke(): RecyclerView {
        return RecyclerView(context).apply {
            id = ViewCompat.generateViewId()
        }
    }
}
