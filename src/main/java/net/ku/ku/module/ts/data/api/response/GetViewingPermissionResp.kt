/*
 * Maps the live-viewing permission reply. The site number and live URL default to empty strings,
 * while ISOpenLive stays null if its key is absent.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class GetViewingPermissionResp: BaseErrorResp() {
    @SerializedName("SiteNumber")
    var siteNumber = ""

    @SerializedName("LiveUrl")
    var liveUrl = ""

    @SerializedName("ISOpenLive")
    var iSOpenLive: String? = null
}
