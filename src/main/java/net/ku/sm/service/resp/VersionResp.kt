/*
 * Maps the JSON key val onto value, because val is a Kotlin keyword.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

//返回WS版本号
data class VersionResp(
    @SerializedName("val")
    val value: String,
) :
    SMWsBaseActionResp {
    /**
     * Declared in the body, so the constructor never takes it, and each instance starts with
     * version.
     */
    @SerializedName("action")
    override val action: String = "version"
}
