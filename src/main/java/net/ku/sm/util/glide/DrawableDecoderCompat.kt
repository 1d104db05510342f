/*
 * Loads a drawable resource, trying AppCompatResources first and falling back to ResourcesCompat.
 * Both public overloads funnel into one private method. The first passes a separate target context
 * with no theme; the second uses one context for both roles with an explicit theme. A shared
 * volatile flag switches the AppCompat path off for the rest of the process after the first
 * NoClassDefFoundError.
 */
package net.ku.sm.util.glide

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import org.slf4j.LoggerFactory

class DrawableDecoderCompat {
    companion object {
        private val logger = LoggerFactory.getLogger(DrawableDecoderCompat::class.java)

        /**
         * Starts true and, in this code, only ever goes from true to false.
         */
        @Volatile
        private var shouldCallAppCompatResources = true

        fun getDrawable(ourContext: Context, targetContext: Context, id: Int): Drawable? {
            return getDrawable(ourContext, targetContext, id, null /*theme*/)
        }

        fun getDrawable(ourContext: Context, id: Int, theme: Resources.Theme?): Drawable? {
            return getDrawable(ourContext, ourContext, id, theme)
        }

        private fun getDrawable(ourContext: Context,
                                targetContext: Context,
                                id: Int,
                                theme: Resources.Theme?): Drawable? {
            // A NoClassDefFoundError disables AppCompat and falls through to ResourcesCompat. An
            // IllegalStateException is rethrown when both contexts share a package; otherwise
            // ContextCompat loads the resource from the target. A Resources.NotFoundException is
            // swallowed and retried through ResourcesCompat.
            try {
                if (shouldCallAppCompatResources) {
                    return loadDrawableV7(targetContext, id, theme)
                }
            } catch (e: NoClassDefFoundError) {
                shouldCallAppCompatResources = false
            } catch (e: IllegalStateException) {
                if (ourContext.packageName == targetContext.packageName) {
                    throw e
                }
                return ContextCompat.getDrawable(targetContext, id)
            } catch (ignored: Resources.NotFoundException) {
            }

            // With no theme given, the target context's own theme is used.
            val themeToUse = theme ?: targetContext.theme
            return loadDrawableV4(targetContext, id, themeToUse)
        }

        private fun loadDrawableV7(context: Context, resourceId: Int, theme: Resources.Theme?): Drawable? {
            var contextToUse = context

            // AppCompatResources takes only a context, so an explicit theme is applied by wrapping
            // the context.
            if (theme != null) {
                contextToUse = ContextThemeWrapper(context, theme)
            }

            return AppCompatResources.getDrawable(contextToUse, resourceId)
        }

        private fun loadDrawableV4(context: Context, id: Int, theme: Resources.Theme?): Drawable? {
            return ResourcesCompat.getDrawable(context.resources, id, theme)
        }
    }
}
