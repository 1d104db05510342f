/*
 * Gson-serializable request whose action value is cstAHM, which differs from the class name; keepL
 * defaults to 1.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CstAH(
    @SerializedName("keepL") val keepL: Int = 1
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "cstAHM"
}
