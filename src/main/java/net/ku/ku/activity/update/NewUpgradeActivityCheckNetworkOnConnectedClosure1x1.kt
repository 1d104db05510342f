/*
 * Handles a speed-test result during upgrade by checking storage state and size first, then
 * downloading from the response's URL, or alerting if either check fails or there is no response.
 */
package net.ku.ku.activity.update

import net.ku.ku.R
import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.util.speed.SpeedTask

/* SpeedTest Result */
class NewUpgradeActivityCheckNetworkOnConnectedClosure1x1 internal constructor(private val activity: NewUpgradeActivity) : SpeedHelper.SpeedTestListener.Simple {

    override fun onResponse(resp: SpeedTask.Resp?) {
        // Storage checks come before the null test, so a storage error is reported even when resp
        // is null.
        when {
            !activity.checkStorageState() -> activity.alert(R.string.ku_upgrade_storage_error, NewUpgradeActivity.AlertStyle.None)
            !activity.checkStorageSize() -> activity.alert(R.string.ku_upgrade_storage_size, NewUpgradeActivity.AlertStyle.None)
            resp != null -> {
                val url = resp.URL
                val info = activity.releaseInfo
                // The release path is appended directly to the URL, with no separator added.
                activity.download(url + info.path)
            }
            else -> activity.alert(activity.getString(R.string.ku_upgrade_fail) + "#11", NewUpgradeActivity.AlertStyle.None)
        }
    }

}
