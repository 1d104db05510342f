/*
 * Lazy initializer that builds a SpeedHelper on the context's application context.
 */
package net.ku.ku.util.speed

import android.content.Context

internal class SpeedHelperCompanionGetInstanceInstanceClosure2(
    private val context: Context
) : () -> SpeedHelper {
    override fun invoke() = SpeedHelper(context.applicationContext)
}
