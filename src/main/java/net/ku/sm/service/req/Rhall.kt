/*
 * Request with action "rhall" carrying mode, pt, nullable roomMode and roomId, and keepL
 * defaulting to 1; data-class equality compares only these, ignoring the per-instance "dc".
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class Rhall(
    @SerializedName("mode")
    val mode: Int,
    @SerializedName("pt")
    val pt: Int,
    @SerializedName("roomMode")
    val roomMode: Int?,
    @SerializedName("roomId")
    val roomId: Int?,
    @SerializedName("keepL")
    val keepL: Int = 1
) : SMWsAction() {
    override val action: String = "rhall"
}
