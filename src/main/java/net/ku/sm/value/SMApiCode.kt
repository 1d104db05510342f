package net.ku.sm.value

/** ShowtimeMini ApiCode */
enum class SMApiCode constructor(
    /** 取得ckApi code */
    val code: Int
) {
    /** 失敗(指令)(api沒吐資料) */
    SAC0(0),

    /** 檢查登入 */
    SAC1(1),

    /** 贈送禮物 */
    SAC2(2),

    /** 更新會員資料 - 修改頭像*/
    SAC4(4),

    /**
     * Declaration order is not numeric, so look entries up by code, never by ordinal.
     */
    SAC10(10),

    /** IP被Ban */
    SAC11(11),

    /** 重複請求 */
    SAC3(3),

    /** 佔用(例如點贈送) */
    SAC8(8),

    /** 凍結(api回傳忙碌) */
    SAC9(9),

    /** 重試機制跑完後的錯誤 */
    SAC19(19),

    /** 未登入(點贈送) */
    SAC6(6),

    /** Token掛點 */
    SAC7(7),

    /** 購買私密時間 */
    SAC13(13),

    /** 進入私密密房 */
    SAC14(14),

    /** 結算私密紀錄 */
    SAC15(15),

    /** jsp */
    SAC5(5),

    /** 邀請碼QRCode */
    SAC12(12),

    /** 修改密碼*/
    SAC16(16),

    /** 忘記密碼*/
    SAC17(17);


    companion object{
        /**
         * A null code and any unlisted code both give null, so callers must handle an unknown
         * response.
         */
        fun getEnum(code: Int?): SMApiCode? {
            if (code == null) return null
            for (smApiCode in values()) {
                if (code == smApiCode.code) {
                    return smApiCode
                }
            }
            return null
        }
    }
}
