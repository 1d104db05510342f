/*
 * Gson-serializable request with liveId, tc and the fixed action value addLike.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class AddLike constructor(
    @SerializedName("liveId") val liveId: Int,
    @SerializedName("tc") val tc: Long
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "addLike"
}
