/*
 * Gson fills headShotUrl from the HeadShotUrl field of an avatar-update reply.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

data class UpdateAvatarResp(
    @SerializedName("HeadShotUrl")
    val headShotUrl: String,
) : ApiResp()
