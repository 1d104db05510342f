/*
 * Routes this activity's lifecycle calls into a LocaleHelperActivityDelegateImpl. It wraps the
 * base context at attach and forces a left-to-right layout on create. On resume it recreates the
 * activity if the default locale differs from the one recorded at the last pause.
 */
package com.ob.cslive.util.locale

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

open class LocaleAwareCompatActivity : AppCompatActivity() {
    private val localeDelegate: LocaleHelperActivityDelegateImpl = LocaleHelperActivityDelegateImpl()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        localeDelegate.onCreate(this)
    }

    override fun onResume() {
        super.onResume()
        localeDelegate.onResumed(this)
    }

    override fun onPause() {
        super.onPause()
        localeDelegate.onPaused()
    }

    /**
     * Applies the locale, then recreates this activity.
     */
    fun updateLocale(locale: Locale) {
        localeDelegate.setLocale(this, locale)
    }
}
