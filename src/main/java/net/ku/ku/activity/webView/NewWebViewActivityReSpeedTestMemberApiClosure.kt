/*
 * Speed-test listener for member API re-tests. It only logs the route URL, which is null when no
 * route answered.
 */
package net.ku.ku.activity.webView

import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.util.speed.SpeedTask
import net.ku.ku.value.Constant

class NewWebViewActivityReSpeedTestMemberApiClosure: SpeedHelper.SpeedTestListener.Simple {
    override fun onResponse(resp: SpeedTask.Resp?) {
        Constant.LOGGER.info("doMemberUrlSpeedTest route:{}", resp?.URL)
    }
}
