/*
 * Avatar update body; the edit account defaults to cached member and site joined by a hyphen, else
 * null.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

data class UpdateAvatarReq(
    @SerializedName("HeadShotUrl")
    val headShotUrl: String,

    @SerializedName("EditAccount")
    val editAccount: String? = SmCache.accountInfo?.let {
        "${it.member}-${it.site}"
    }
)
