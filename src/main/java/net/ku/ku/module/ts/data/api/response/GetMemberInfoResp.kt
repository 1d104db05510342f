/*
 * Maps member account details from the reply. Every field is nullable and stays null when its key
 * is missing, so each needs a null check before use.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class GetMemberInfoResp: BaseErrorResp() {
    @SerializedName("ABPlCj")
    var aBPlCj: Double? = null

    @SerializedName("GGMaxNumber")
    var gGMaxNumber: Int? = null

    @SerializedName("UserLevel")
    var userLevel: String? = null

    @SerializedName("UserMoney")
    var userMoney: Double? = null

    @SerializedName("UserName")
    var userName: String? = null

    @SerializedName("UserTitle")
    var userTitle: String? = null
}
