/*
 * Request body that sends lang and keepL, with keepL defaulting to 1, under the action firstBHM.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstBHM(

    @SerializedName("lang")
    val lang: Int,

    @SerializedName("keepL")
    val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstBHM"
}
