/*
 * Holds the reply for unsettled bills. Unlike the history reply, its detail, game and play lists
 * and its Downgrade code sit inside a nested ImmediateBillInfo object.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * 即時拉單(尚未結算單子)
 */
class GetImmediateBillInfoResp : BaseErrorResp() {
    /**
     * 數字彩票單子類型樣式 (6. Top+Pat2 全中)
     *
     * 砍倉使用 (砍倉設定指令)
     */
    @SerializedName("DDZ")
    var dDZ: String? = null
    /**
     * 娛樂城子類名稱代碼 KK快開彩(數字彩) (3. BB1)
     *
     * 砍倉使用 (砍倉設定指令)
     */
    @SerializedName("YSC")
    var ySC: String? = null

    /**
     * Null when the key is missing, and then none of the nested lists or the Downgrade code can be
     * read.
     */
    @SerializedName("ImmediateBillInfo")
    var immediateBillInfo: ImmediateBillInfoResp? = null

    class ImmediateBillInfoResp {
        @SerializedName("BillNotesDetailsInfoList")
        var billNotesDetailsInfoList: List<BillNotesDetailsInfo>? = null

        @SerializedName("GameInfoList")
        var gameInfoList: List<GameInfo>? = null

        @SerializedName("PlayInfoList")
        var playInfoList: List<PlayInfo>? = null

        @SerializedName("Downgrade")
        var downgrade: String? = null
    }
}
