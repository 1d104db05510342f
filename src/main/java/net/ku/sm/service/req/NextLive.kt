/*
 * Request with action "nextLive"; the Kotlin property value is sent under the JSON key "val".
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class NextLive(
    @SerializedName("val")
    val value: Int
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "nextLive"
}
