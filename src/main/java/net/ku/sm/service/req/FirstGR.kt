/*
 * Request body that sends drt and keepL, with keepL defaulting to 1, under the action firstGR.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstGR(

    @SerializedName("drt")
    val drt: Int,

    @SerializedName("keepL")
    val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstGR"
}
