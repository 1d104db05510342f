/*
 * Checks by package name whether either of two Weibo apps is installed, and pulls a numeric
 * profile id out of a profile path.
 */
package net.ku.ku.util

import android.content.Context

import java.util.regex.Pattern

object MxPackageUtil {

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager ?: return false

        // Scans every installed package for an exact name match. On newer Android versions,
        // package visibility rules limit what this list contains.
        packageManager.getInstalledPackages(0).forEach {
            if (it.packageName == packageName) {
                return true
            }
        }

        return false
    }

    fun isSinaWeiboInstalled(context: Context): Boolean {
        return isPackageInstalled(context,  "com.sina.weibo")
    }

    fun isWeiboInternationalInstalled(context: Context): Boolean {
        return isPackageInstalled(context,  "com.weico.international")
    }

    fun String.getWeiboProfileId(): String? {
        return Pattern.compile("/u/(\\d+)")
            .matcher(this)
            .let {
                if (it.find()) {
                    // group() returns the whole first match, so removing /u/ leaves the digits:
                    // "x/u/12345/y" gives "12345".
                    it.group().replace("/u/", "")
                } else {
                    null
                }
            }
    }

}
