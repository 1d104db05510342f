package com.ob.cslive.util.locale

import android.app.Activity
import android.content.Context
import java.util.Locale

/**
 * Activity hooks for locale handling; each must be called from the matching lifecycle method.
 */
interface LocaleHelperActivityDelegate {
    // This has to be called from Activity.attachBaseContext()
    fun attachBaseContext(newBase: Context): Context

    // This has to be called from Activity.onCreate()
    fun onCreate(activity: Activity)

    // This has to be called from Activity.onResume()
    fun onResumed(activity: Activity)

    // This has to be called from Activity.onPause()
    fun onPaused()

    // Change Locale. Activity will restart.
    fun setLocale(activity: Activity, newLocale: Locale)
}
