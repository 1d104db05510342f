package com.ob.cslive.util.locale

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import java.util.Locale

/**
 * Tracks the locale the activity was built with and recreates it when the default differs on
 * resume.
 */
class LocaleHelperActivityDelegateImpl : LocaleHelperActivityDelegate {
    private var locale: Locale =
        Locale.getDefault() // set to default Locale; will be overwritten by onPaused() and setLocale().

    /**
     * This has to be called from Activity.onCreate()
     */
    override fun onCreate(activity: Activity) {
        // Layout direction is forced to left-to-right even for right-to-left locales; the API
        // exists only from this level up.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    /**
     * Change Locale and recreate the Activity.
     */
    override fun setLocale(activity: Activity, newLocale: Locale) {
        LocaleHelper.setLocale(activity, newLocale)
        // Recorded after LocaleHelper applies it, so the onResumed comparison does not trigger a
        // second recreate.
        locale = newLocale
        activity.recreate()
    }

    /**
     * This has to be called from Activity.attachBaseContext()
     */
    override fun attachBaseContext(newBase: Context): Context {
        return LocaleHelper.onAttach(newBase)
    }

    /**
     * This has to be called from Activity.onResume(), because the Locale could have been changed
     * inside Android's Settings, and we have to adapt to such a change.
     */
    override fun onResumed(activity: Activity) {
        // Only a changed default locale causes a recreate; an unchanged one leaves the activity as
        // is.
        if (locale != Locale.getDefault()) activity.recreate()
    }

    override fun onPaused() {
        // also update to the (new) default locale, since the Android system might have changed
        // the default locale due to a system setting change... and this should not trigger a
        // recreate() later.
        locale = Locale.getDefault()
    }
}
