/*
 * Wraps the bet result under the BetInfo key, alongside a separate encryptionParam string.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class BetInfoResp {

    @SerializedName(value = "BetInfo")
    var BetInfo: BetInfo? = null

    @SerializedName(value = "encryptionParam")
    var encryptionParam: String? = null

}
