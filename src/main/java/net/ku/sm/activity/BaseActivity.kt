/*
 * Base for the module's activities: it forces a font scale of 1.0 on the attached context and
 * applies the SmDefaultStyle theme before creation. It relaunches the app when the activity is
 * restored from saved state. It also makes getResources use SmApp.appLocale.
 */
package net.ku.sm.activity

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.ku.ku.module.common.appstate.IActivityPresenterDelegate
import net.ku.sm.R
import net.ku.sm.SmApp

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BaseActivity : AppCompatActivity(), IActivityPresenterDelegate {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    override fun attachBaseContext(newBase: Context) {
        val config = newBase.resources.configuration
        config.fontScale = 1.0f // 限制最大字體尺寸
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the style is already part of the theme while the
        // activity sets itself up.
        theme?.applyStyle(R.style.SmDefaultStyle, true)
        super.onCreate(savedInstanceState)
        // A saved state or a missing login utility means the process was restored without normal
        // startup, so the launch activity is started again and this activity is finished.
        if (savedInstanceState != null || SmApp.instance.smLoginUtil == null) {
            logger.debug("activity or app restore")
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
            finish()
        }
    }

    /**
     * Compares the first configured locale with SmApp.appLocale.loc and returns the resources
     * unchanged on a match; otherwise it uses a copied configuration with that locale. From API
     * 17, a new configuration context supplies fresh resources on each call. Older versions update
     * the existing resources in place, which changes them for every holder of that object.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }
        if (locale == SmApp.appLocale.loc)
            return resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(SmApp.appLocale.loc)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) createConfigurationContext(configuration).resources
        else {
            resources.updateConfiguration(configuration, null)
            resources
        }
    }
}
