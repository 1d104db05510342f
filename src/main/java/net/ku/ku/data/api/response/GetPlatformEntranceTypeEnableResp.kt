package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * [ServiceID]   機關代號字串
 * [ServiceName] 機關名稱
 * [EntranceType] 通道類型是否啟用(預設為true)
 */
class GetPlatformEntranceTypeEnableResp(
    @SerializedName("ServiceID")
    val serviceID: String,

    @SerializedName("ServiceName")
    val ServiceName: String,

    @SerializedName("EntranceType")
    val entranceType: Boolean = true
)
