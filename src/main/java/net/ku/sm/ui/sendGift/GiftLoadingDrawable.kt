/*
 * Singleton no-argument function that, on each invoke, loads sm_gift_loading_animate through
 * ContextCompat using the application context, typed as nullable.
 */
package net.ku.sm.ui.sendGift

import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import net.ku.sm.R
import net.ku.sm.SmApp

internal object GiftLoadingDrawable : Function0<Drawable?> {
    override fun invoke(): Drawable? =
            ContextCompat.getDrawable(SmApp.appContext, R.drawable.sm_gift_loading_animate)
}
