/*
 * Request body that sends liveId, mode and keepL, with keepL defaulting to 1; the action value
 * sent is firstInfoM.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstInfo(

    @SerializedName("liveId")
    val liveId: Int,

    @SerializedName("mode")
    val mode: Int,

    @SerializedName("keepL")
    val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstInfoM"
}
