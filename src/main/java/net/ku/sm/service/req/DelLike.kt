/*
 * Request body carrying only liveId, serialized with the action value delLike.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class DelLike(

    @SerializedName("liveId")
    val liveId: Int,
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "delLike"
}
