/*
 * Wraps a Context so text ignores the user's font scaling and resources follow SmApp.appLocale.
 * When a base is attached, it is replaced by a configuration context with fontScale set to 1.
 * getResources returns the normal resources when their locale already matches appLocale. Otherwise
 * it builds a new configuration context with that locale on each call and returns its resources.
 */
package net.ku.sm.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale
import net.ku.sm.SmApp
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LocalizedContextWrapper(base: Context) : ContextWrapper(base)
{
    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    //取代base context時呼叫
    override fun attachBaseContext(base: Context?)
    {
        logger.warn("attachBaseContext")
        val superContext = if (base != null)
        {
            val superResources = base.resources
            if (superResources != null)
            {
                //在base context的resources中做修改
                val configuration = superResources.configuration
                if (configuration != null)
                {
                    // The configuration object read from the base resources is changed in place
                    // before the new context is created from it.
                    configuration.fontScale = 1F
                    //重新部署base context
                    base.createConfigurationContext(configuration)
                }
                else
                {
                    base
                }
            }
            else
            {
                base
            }
        }
        else
        {
            base
        }
        super.attachBaseContext(superContext)
    }

    override fun getResources(): Resources
    {
        val resources = super.getResources()
        val configLocale: Locale? = when
        {
            // API 24 and up read the first entry of the locale list; older versions read the
            // single locale field.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> resources.configuration.locales[0]
            else -> resources.configuration.locale
        }
        return when
        {
            configLocale == SmApp.appLocale.loc -> resources
            else ->
            {
                // A copy is changed, so the configuration of the current resources stays
                // untouched.
                val configuration = Configuration(resources.configuration)
                configuration.setLocale(SmApp.appLocale.loc)
                val context: Context = createConfigurationContext(configuration)
                context.resources
            }
        }
    }
}
