/*
 * Replacement for the locale helper library whose delegates the SDK carries under util.locale
 * (not served): the chosen locale is kept in SharedPreferences and applied to each context.
 */
package com.ob.cslive.util.locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    private const val PREFS = "cslive_locale"
    private const val KEY = "locale"

    /** The context with the kept locale applied; the context itself when none was chosen. */
    fun onAttach(context: Context): Context {
        val tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null) ?: return context
        return apply(context, Locale.forLanguageTag(tag))
    }

    /** Keeps the locale and applies it to the context. */
    fun setLocale(context: Context, locale: Locale): Context {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, locale.toLanguageTag()).apply()
        return apply(context, locale)
    }

    private fun apply(context: Context, locale: Locale): Context {
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }
}
