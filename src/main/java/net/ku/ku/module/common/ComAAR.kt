/*
 * Keeps one process-wide Context behind a one-time initializer; init must run before appContext,
 * which throws until then, and a second init throws as well.
 */
package net.ku.ku.module.common

import android.content.Context

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ComAAR {
    companion object{
        val logger: Logger = LoggerFactory.getLogger(this::class.java)
        private lateinit var appCtx: Context

        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            if (::appCtx.isInitialized) {
                throw IllegalStateException("Already initialized!")
            }
            // Stores the application context rather than the given component, so no Activity is
            // held here.
            appCtx = context.applicationContext
        }

        fun appContext(): Context {
            if (!::appCtx.isInitialized) {
                throw IllegalStateException("appContext not init!")
            }
            return appCtx
        }
    }
}
