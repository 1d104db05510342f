/*
 * cTalk request that sets actionHas2Reply to false; @Transient keeps that flag out of the Gson
 * JSON.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CTalk(
    @SerializedName("action") override val action: String = "cTalk",
): SMWsAction() {
    @Transient
    override val actionHas2Reply: Boolean = false
}
