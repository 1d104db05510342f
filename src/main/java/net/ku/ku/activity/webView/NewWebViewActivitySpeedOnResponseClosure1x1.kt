/*
 * Deferred action, run through the presenter's activityCall, that loads the route URL returned by
 * a successful speed test into the activity through updateUrl.
 */
package net.ku.ku.activity.webView

import net.ku.ku.util.speed.SpeedTask
import net.ku.ku.value.Constant

class NewWebViewActivitySpeedOnResponseClosure1x1( private val resp: SpeedTask.Resp, private val activity: NewWebViewActivity, private val webDomain: String): () -> Unit{
    override fun invoke() {
        Constant.LOGGER.debug("webUrl : " + resp.URL)
        activity.updateUrl(resp.URL, webDomain)
    }
}
