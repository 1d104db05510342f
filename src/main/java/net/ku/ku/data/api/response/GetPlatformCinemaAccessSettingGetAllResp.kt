package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * 電影訪問設定(視訊)列表
 *
 * ServiceID 機關代號字串
 * SubItemID 電影分類代號字串
 * MemberStatus 會員狀態
 * Visible 是否显示
 */
data class GetPlatformCinemaAccessSettingGetAllResp(
    @SerializedName("ServiceID")
    val ServiceID: String,

    @SerializedName("SubItemID")
    val SubItemID: String,

    @SerializedName("MemberStatus")
    val MemberStatus: Int,

    @SerializedName("Visible")
    val Visible: Boolean = true
)
