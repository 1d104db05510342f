/*
 * Lists API commands, pairing the command string sent to the API with a numeric code. Codes run
 * from 1 to 15 without gaps, and each command string matches its entry name.
 */
package net.ku.sm.value

enum class SMApiCMD constructor(
    /** 取得ckApi command */
    val cmd: String,
    val code: Int
) {
    /** 檢查登入 */
    CheckLogin ("CheckLogin",1),
    /** 贈送禮物 */
    DonateGift ("DonateGift", 2),
    /** 取得用戶WEB點數 */
    GetDepositPoint("GetDepositPoint", 3),
    /** 更新會員資料 - 修改頭像*/
    UpdateAvatar("UpdateAvatar", 4),
    /** 首次進入取得初始資料 */
    GetFirstInfo("GetFirstInfo", 5),
    /** 測試連線資料 */
    TestLogin("TestLogin",6),
    /** 購買私密時間 */
    PurchasePrivateTime ("PurchasePrivateTime",7),
    /** 進入私密密房 */
    InPrivateRoom ("InPrivateRoom",8),
    /** 結算私密紀錄 */
    SettlePrivateTime ("SettlePrivateTime",9),
    /** 查詢私密時間 */
    GetPrivateTime ("GetPrivateTime",10),
    /**
     * Each code is passed explicitly, so reordering entries does not change any code.
     */
    GetRadarSetting ("GetRadarSetting",11),
    GetRadarRadarAnimateCode ("GetRadarRadarAnimateCode",12),
    GetStreamerSecurityCode ("GetStreamerSecurityCode",13),
    GetIP ("GetIP",14),
    GetRSInfo ("GetRSInfo",15)
}
