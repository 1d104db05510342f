/*
 * Gson-mapped reply that carries a list of strings under "data", tagged with the action "getAnn".
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class GetAnnResp(
    @SerializedName("data")
    val data: List<String>
): SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "getAnn"
}
