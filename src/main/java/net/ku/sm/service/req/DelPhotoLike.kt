/*
 * Request carrying liveId and pId, both required Ints, serialized with the action value
 * delPhotoLike.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class DelPhotoLike(

    @SerializedName("liveId")
    val liveId: Int,
    @SerializedName("pId")
    val pId: Int,                       // P圖索引
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "delPhotoLike"
}
