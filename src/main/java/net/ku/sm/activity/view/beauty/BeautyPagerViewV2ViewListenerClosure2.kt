/*
 * Supplies the context as a ViewContract; throws ClassCastException if the context does not
 * implement it.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context
import net.ku.sm.activity.ViewContract

internal class BeautyPagerViewV2ViewListenerClosure2(private val context: Context) : () -> ViewContract {
    override fun invoke(): ViewContract {
        return context as ViewContract
    }
}
