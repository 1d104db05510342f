/*
 * Request with action "talk" sending mode, cl and value, the last under the JSON key "val".
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class Talk(
    @SerializedName("mode")
    val mode: Int,
    @SerializedName("val")
    val value: Int,
    @SerializedName("cl")
    val cl: Int
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "talk"
}
