/*
 * Holds the Gson-deserialized reply for settled bill history. It combines the members inherited
 * from BaseErrorResp, a few top-level string codes, and five lists that break the records down by
 * date, ball type, bill detail, sub-category and play. Each JSON key is bound through
 * @SerializedName, so a Kotlin property can be renamed freely, but changing an annotation string
 * breaks the mapping. A missing key leaves its list or code null.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class GetHistoryBillInfoResp : BaseErrorResp() {
    /**
     * 數字彩票單子類型樣式 (6. Top+Pat2 全中)
     *
     * 砍倉使用 (砍倉設定指令)
     */
    @SerializedName("DDZ")
    var dDZ: String? = null
    /**
     * 原始單類型 (30. 六合彩 特碼)
     *
     * 砍倉使用 (砍倉設定指令)
     */
    @SerializedName("Downgrade")
    var downgrade: String? = null
    /**
     * 娛樂城子類名稱代碼 KK快開彩(數字彩) (3. BB1)
     *
     * 砍倉使用 (砍倉設定指令)
     */
    @SerializedName("YSC")
    var ySC: String? = null

    /**
     * Bound to the JSON key "Gzing". The nested date rows carry their own gzing field as well.
     */
    @SerializedName("Gzing")
    var gzing: String? = null

    /**
     * 交易紀錄日期資訊
     */
    @SerializedName("BillNotesDateInfoList")
    var billNotesDateInfoList: List<BillNotesDateInfo>? = null

    /**
     * 交易紀錄球別資訊
     */
    @SerializedName("BillNotesBallTypeInfoList")
    var billNotesBallTypeInfoList: List<BillNotesBallTypeInfo>? = null

    /**
     * 交易紀錄單結果盤口資訊
     */
    @SerializedName("BillNotesDetailsInfoList")
    var billNotesDetailsInfoList: List<BillNotesDetailsInfo>? = null

    /**
     * 子類別報表資訊
     */
    @SerializedName("GameInfoList")
    var gameInfoList: List<GameInfo>? = null

    /**
     * 玩法報表資訊
     */
    @SerializedName("PlayInfoList")
    var playInfoList: List<PlayInfo>? = null

    /**
     * One row per date. Amounts and results arrive as strings, so callers must parse them. Because
     * every property has a default, a key missing from a row leaves its field as an empty string.
     */
    class BillNotesDateInfo {
        /**
         * 交易金額
         */
        @SerializedName("s_f_SumMoney")
        var sumMoney: String = ""

        /**
         * 實撈成績
         */
        @SerializedName("s_f_SumResult")
        var sumResult: String = ""

        /**
         * 日期
         */
        @SerializedName("s_f_date")
        var date: String = ""

        /**
         * 星期
         */
        @SerializedName("s_f_weekday")
        var weekday: String = ""

        /**
         * 娛樂城交易代碼
         */
        @SerializedName("s_f_ty")
        var ty: String = ""

        var gzing: String? = null
    }

    /**
     * One row per ball type. Its money and result values are strings, like those in the date rows.
     */
    class BillNotesBallTypeInfo {
        /**
         * 球頭類型 1:足球 2:棒球(美式足球)
         */
        @SerializedName("s_BallType")
        var ballType: String = ""

        /**
         * 該球交易金額
         */
        @SerializedName("s_f_Money")
        var money: String = ""

        /**
         * 該球實撈成績
         */
        @SerializedName("s_f_Result")
        var result: String = ""

        /**
         * 該球娛樂城交易代碼
         */
        @SerializedName("s_f_ty")
        var ty: String = ""
    }
}
