/*
 * Login request whose identity fields default to the cached account, with category 1 and donating
 * allowed unless the caller overrides them.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

data class TestLoginReq(
    @SerializedName("NickName")
    val nickName: String? = SmCache.accountInfo?.nickName,

    @SerializedName("Member")
    val member: String? = SmCache.accountInfo?.member,

    @SerializedName("Site")
    val site: Int? = SmCache.accountInfo?.site,

    @SerializedName("Account")
    val account: String = "$member-$site",

    @SerializedName("Category")
    val category: Int = 1,

    @SerializedName("Level")
    val level: Int? = SmCache.accountInfo?.level,

    @SerializedName("AllowDonate")
    val allowDonate: Boolean = true
)
