/*
 * Gson-serializable addSC request; the roomId property is written under the JSON key val, not
 * roomId.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class AddSC constructor(
    @SerializedName("val") val roomId: Int,
    @SerializedName("mode") val mode: Int,
    @SerializedName("cl") val cl: Int
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "addSC"
}
