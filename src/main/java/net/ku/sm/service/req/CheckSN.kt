/*
 * checkSN request carrying a Long sn; actionHas2Reply is forced to false and, being transient, is
 * not serialized.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CheckSN(
    @SerializedName("sn") val sn: Long,
): SMWsAction() {
    @Transient
    override val actionHas2Reply: Boolean = false

    @SerializedName("action")
    override val action: String = "checkSN"
}
