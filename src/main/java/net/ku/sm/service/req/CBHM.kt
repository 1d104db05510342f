/*
 * Gson-serializable cBHM request carrying only a lang number besides its action.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CBHM(
    @SerializedName("lang") val lang: Int,
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "cBHM"
}
