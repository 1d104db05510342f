/*
 * Carries the lpb and ldb lists under a fixed firstLB action.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

data class FirstLBResp (
    @SerializedName("lpb")
    val lpb: List<WsData.LPB>,

    @SerializedName("ldb")
    val ldb: List<WsData.LDB>,
) : SMWsBaseActionResp, SMWsActionMtv {

    /**
     * Being a body property, it is left out of equals, hashCode and copy.
     */
    @SerializedName("action")
    override val action: String = "firstLB"

}
