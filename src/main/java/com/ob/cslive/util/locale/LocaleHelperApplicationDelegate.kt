package com.ob.cslive.util.locale

import android.content.Context

/**
 * Application-level counterpart of the activity delegate, reapplying the stored locale.
 */
class LocaleHelperApplicationDelegate {
    // This has to be called from Application.attachBaseContext()
    fun attachBaseContext(base: Context): Context {
        return LocaleHelper.onAttach(base)
    }

    // This has to be called from Application.onConfigurationChanged()
    fun onConfigurationChanged(context: Context) {
        // The returned context is discarded; the call is made only for its effect on the given
        // context's configuration.
        LocaleHelper.onAttach(context)
    }
}
