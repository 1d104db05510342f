/*
 * Holds three boolean flags parsed from a draw-page category response.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * None of the flags has a default, so every call must supply all three.
 */
data class GetShowDrawPageCategoryResp(
    @SerializedName("IsGiftArea")
    val IsGiftArea: Boolean,
    @SerializedName("IsFirstDepositBonus")
    val IsFirstDepositBonus: Boolean,
    @SerializedName("IsSecondDepositBonus")
    val IsSecondDepositBonus: Boolean,
) : DataResp<GetShowDrawPageCategoryResp>()
