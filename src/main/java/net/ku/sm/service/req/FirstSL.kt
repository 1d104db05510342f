/*
 * Gson request for firstSL; its string property keeps the name val by escaping the keyword in
 * backticks.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstSL(
    @SerializedName("val") val `val`: String,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstSL"
}
