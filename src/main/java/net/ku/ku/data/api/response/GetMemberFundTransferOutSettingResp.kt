/*
 * Gson maps four BigDecimal fields here; unlike the deposit responses, none has a default, so
 * every constructor argument must be supplied.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class GetMemberFundTransferOutSettingResp(
    @SerializedName("LevelTransferOutLimit") val LevelTransferOutLimit: BigDecimal,
    @SerializedName("LevelTransferOutLimitCNT") val LevelTransferOutLimitCNT: BigDecimal,
    @SerializedName("MinLimitTrans") val MinLimitTrans: BigDecimal,
    @SerializedName("MaxLimitTrans") val MaxLimitTrans: BigDecimal
)
