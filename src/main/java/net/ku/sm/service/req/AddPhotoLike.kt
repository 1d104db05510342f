/*
 * Gson-serializable request naming a live id and a pId, sent with the fixed action addPhotoLike.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class AddPhotoLike constructor(
    @SerializedName("liveId") val liveId: Int,
    @SerializedName("pId") val pId: Int
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "addPhotoLike"
}
