/*
 * Gson-serializable addT request whose value property travels under the JSON key val, alongside tc
 * and cl.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class AddT constructor(
    @SerializedName("val") val value: String,
    @SerializedName("tc") val tc: Long,
    @SerializedName("cl") val cl: Int
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "addT"
}
