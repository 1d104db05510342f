package net.ku.ku.util

import net.ku.ku.BuildConfig

/**
 * Values that depend on the build variant.
 */
object BuildVariantsUtil {
    /** Site number of this flavor: the Site header and the site of the app download page. */
    val updateSite: String = BuildConfig.flavor_siteNum.toString()
}
