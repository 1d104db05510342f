package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * (直播台)目前進行中的促銷活動與個人金幣
 * */
data class FirstPRResp(
    @SerializedName("action")
    val action: String,
    @SerializedName("ppb")  // 個人金幣
    val ppb: Int,
    @SerializedName("ppr")
    val ppr: List<PPR>,
    @SerializedName("wpr")  // 進行中的促銷
    val wpr: List<WPR>,
    @SerializedName("dc")
    val dc: Int
) : SMWsActionMtv {


    //次數促銷
    data class PPR(

        @SerializedName("wId")
        val wId: String,
        @SerializedName("date")//字串型態
        val date: String,
        @SerializedName("pp")
        val pp: Int,//剩餘次數
        @SerializedName("num")
        val num: BigDecimal,// (已領取累積金額)，類型為幣別的最小單位
        @SerializedName("coinType")
        val coinType: Int //(促銷幣別)

    )

    //進行中的促銷
    data class WPR(

        @SerializedName("liveName")
        val liveName: String,
        @SerializedName("startTime")
        val startTime: String,
        @SerializedName("endTime")
        val endTime: String,
        @SerializedName("pp")
        val pp: Int


    )

}
