/*
 * Gson request body that carries mode, date and keepL, sent with the action value cstSch.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CstSch(

    @SerializedName("mode")
    val mode: Int,
    @SerializedName("date")
    val date: String,

    @SerializedName("keepL")
    val keepL: Int = 1,
) : SMWsAction() {
    override val action: String = "cstSch"
}
