/*
 * Maps named server operations, plus three numeric result codes, to a numeric code, an Android
 * string resource ID and, for a few entries, request and response model classes. Each constant
 * carries a name string, the code and the resource ID, and optionally those two classes; the three
 * constructors differ only in how many of these they take. The two static getEnum overloads scan
 * the constants in declaration order and return the first match, or null when nothing matches. One
 * searches by the name string and the other by the resource ID. No state is shared beyond these
 * fixed per-constant values.
 */
package net.ku.ku.value;

import net.ku.ku.R;
import net.ku.ku.data.api.request.CreateMemberFundTransferLogReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogAccountBookReq;
import net.ku.ku.data.api.request.GetImageDataReq;
import net.ku.ku.data.api.request.MemberAdditionallyVerifyUploadReq;
import net.ku.ku.data.api.request.MemberSignInReq;
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq;
import net.ku.ku.data.api.request.RegisterMemberReq;
import net.ku.ku.data.api.request.UploadFilesReq;
import net.ku.ku.data.api.request.VerifyCaptchaForgetPwdReq;
import net.ku.ku.data.api.request.VerifyWithdrawPwdReq;
import net.ku.ku.data.api.response.GetImageDataResp;
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp;
import net.ku.ku.data.api.response.MemberAdditionallyVerifyUploadResp;
import net.ku.ku.data.api.response.MemberSignInResp;

/**
 * The declaration order of the constants below matters for lookup. Both getEnum methods return the
 * first match they find in values(), so if a later constant repeats an earlier name string or
 * resource ID, the earlier one wins. A constant's Java identifier, returned by the built-in name()
 * and accepted by valueOf, is separate from the string stored in the name field. For example,
 * ApiMemberSignIn.name() is "ApiMemberSignIn" while getName() returns "MemberSignIn".
 */
public enum ApiFailure
{
    /**
     * For these three constants the name string is built from the code itself, so RsCommon has
     * name "203" and code 203. getEnum("203") therefore returns RsCommon, while getEnum(String)
     * with a text such as "RsCommon" returns null because it compares against the stored name and
     * not the identifier.
     */
    RsCommon            (String.valueOf(203),                                           203,    R.string.RsCommon),
    RsCaptcha           (String.valueOf(200),                                           200,    R.string.RsCaptcha),
    RsYourCompetence    (String.valueOf(308),                                           308,    R.string.RsYourCompetence),
    /**公告資訊類**/
    ApiGetRevealableNewsByCondition                 ("GetRevealableNewsByCondition",                                        5000,    R.string.ApiGetRevealableNewsByCondition),
    /**
     * Like most constants here, this one uses the three-argument constructor, so getReqClass() and
     * getRespClass() both return null for it.
     */
    ApiGetImportantNewsWithoutLogin                 ("GetImportantNewsWithoutLogin",                                        5001,    R.string.ApiGetImportantNewsWithoutLogin),
    ApiGetRevealableNewsByMultipleCondition         ("GetRevealableNewsByMultipleCondition",                                5002,    R.string.ApiGetRevealableNewsByMultipleCondition),
    ApiKPTK                                         ("KPTK",                                                                1010,    R.string.ApiKPTK),
    /**
     * Uses the five-argument constructor, so both getReqClass() and getRespClass() return a class
     * here: MemberSignInReq and MemberSignInResp respectively. Callers that need these classes
     * must check for null on constants built with fewer arguments.
     */
    ApiMemberSignIn                                 ("MemberSignIn",                                                        1000,    R.string.ApiMemberSignIn,                    MemberSignInReq.class,      MemberSignInResp.class),
    ApiMemberIsAlive                                ("MemberIsAlive",                                                       4001,    R.string.ApiMemberIsAlive),
    ApiMemberSignOut                                ("MemberSignOut",                                                       1006,    R.string.ApiMemberSignOut),

    /**APP設定資料類**/
    ApiGetCompetenceAppConfig                       ("GetCompetenceAppConfig",                                              4008,    R.string.ApiGetCompetenceAppConfig),
    /**
     * Its name differs from ApiGetCompetenceAppConfig only by the trailing word, and the match in
     * getEnum(String) is exact equals. So "GetCompetenceAppConfig" resolves only to the earlier
     * constant and never to this one.
     */
    ApiGetCompetenceAppConfigImmediately            ("GetCompetenceAppConfigImmediately",                                   4037,    R.string.ApiGetCompetenceAppConfigImmediately),
    ApiGetVerifyMode                                ("GetVerifyMode",                                                       1011,    R.string.ApiGetVerifyMode),


    /**
     * This entry sits on its own between two groups. Its position changes nothing except its place
     * in values(), which decides the result only when a name or resource ID is repeated.
     */
    ApiUpdateNewsStatus                             ("UpdateNewsStatus",                                                    7020,    R.string.ApiUpdateNewsStatus),

    /**APP設定資料類**/
    ApiGetBankCodeInfoList                          ("GetBankCodeInfoList",                                                 2008,    R.string.ApiGetBankCodeInfoList),
    ApiGetShareAppDownloadUrl                       ("GetShareAppDownloadUrl",                                              2089,    R.string.ApiGetShareAppDownloadUrl),
    ApiGetBranchInfoByBankCodeID                    ("GetBranchInfoByBankCodeID",                                           2011,    R.string.ApiGetBranchInfoByBankCodeID),
    ApiGetBankAccountLengthSetting                  ("GetBankAccountLengthSetting",                                         2054,    R.string.ApiGetBankAccountLengthSetting),
    ApiGetBranchInfoByBankBranchID                  ("GetBranchInfoByBankBranchID",                                         2048,    R.string.ApiGetBranchInfoByBankBranchID),
    ApiGetPaywayAutoMessageSetting                  ("GetPaywayAutoMessageSetting",                                         2012,    R.string.ApiGetPaywayAutoMessageSetting),
    ApiCreateMemberInfoOperationLog                 ("CreateMemberInfoOperationLog",                                        7002,    R.string.ApiCreateMemberInfoOperationLog),
    ApiGetWithdrawalBankCodeInfoList                ("GetWithdrawalBankCodeInfoList",                                       2013,    R.string.ApiGetWithdrawalBankCodeInfoList),
    ApiCheckClientIPAddressIsAllowAccess            ("CheckClientIPAddressIsAllowAccess",                                   1009,    R.string.ApiCheckClientIPAddressIsAllowAccess),
    ApiGetTransactionRecordUploadSetting            ("GetTransactionRecordUploadSetting",                                   6022,    R.string.ApiGetTransactionRecordUploadSetting),
    ApiGetMemberGlobalDepositLevelTypeSettingByLevelType("GetMemberGlobalDepositLevelTypeSettingByLevelType",               2015,    R.string.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType),
    ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType("GetMemberGlobalWithdrawalLevelTypeSettingByLevelType",         2014,    R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType),
    ApiGetDigitalPlatformList                       ("GetDigitalPlatformList",                                              2093,    R.string.ApiGetDigitalPlatformList),
    ApiGetAmountDisplayMemberGlobalDepositSetting   ("GetAmountDisplayMemberGlobalDepositSetting",                          2094,    R.string.ApiGetAmountDisplayMemberGlobalDepositSetting),
    ApiGetOnlineCSUrl                               ("GetOnlineCSUrl",                                                      7007,    R.string.ApiGetOnlineCSUrl),
    ApiGetOnlineCSQQNumber                          ("GetOnlineCSQQNumber",                                                 7008,    R.string.ApiGetOnlineCSQQNumber),
    ApiCheckAllowNewComplaint                       ("CheckAllowNewComplaint",                                              7003,    R.string.ApiCheckAllowNewComplaint),
    ApiGetEnableBEAccountList                       ("GetEnableBEAccountList",                                              7004,    R.string.ApiGetEnableBEAccountList),
    ApiCustomerCreateMemberServiceCenterCallback    ("CustomerCreateMemberServiceCenterCallback",                           7005,    R.string.ApiCustomerCreateMemberServiceCenterCallback),
    ApiCheckAllowNewServiceCenterCallback           ("CheckAllowNewServiceCenterCallback",                                  6019,    R.string.ApiCheckAllowNewServiceCenterCallback),
    ApiCreateCustomerServiceComplaintList           ("CreateCustomerServiceComplaintList",                                  7001,    R.string.ApiCreateCustomerServiceComplaintList),
    ApiGetCustomerServiceStatusSetting              ("GetCustomerServiceStatusSetting",                                     7018,    R.string.ApiGetCustomerServiceStatusSetting),

    /**存款資料類**/
    ApiGetPayment                                   ("GetPayment",                                                          2000,    R.string.ApiGetPayment),
    ApiGetQRTimeLimit                               ("GetQRTimeLimit",                                                      2086,    R.string.ApiGetQRTimeLimit),
    ApiGetIsNewDeposit                              ("GetIsNewDeposit",                                                     2057,    R.string.ApiGetIsNewDeposit),
    ApiCreateCardPayLog                             ("CreateCardPayLog",                                                    2016,    R.string.ApiCreateCardPayLog),
    ApiAccelerateConfirm                            ("AccelerateConfirm",                                                   7015,    R.string.ApiAccelerateConfirm),
    ApiCreateOnlinePayLog                           ("CreateOnlinePayLog",                                                  2067,    R.string.ApiCreateOnlinePayLog),
    ApiGetDepositBankMode                           ("GetDepositBankMode",                                                  2070,    R.string.ApiGetDepositBankMode),
    ApiGetMemberDepositInfo                         ("GetMemberDepositInfo",                                                2005,    R.string.ApiGetMemberDepositInfo),
    ApiGetCryptoCurrencyRate                        ("GetCryptoCurrencyRate",                                               2072,    R.string.ApiGetCryptoCurrencyRate),
    ApiCreateMemberDepositLog                       ("CreateMemberDepositLog",                                              2017,    R.string.ApiCreateMemberDepositLog),
    ApiCheckCryptoCurrencyRate                      ("CheckCryptoCurrencyRate",                                             2073,    R.string.ApiCheckCryptoCurrencyRate),
    ApiCreateMemberDWAliPayInfo                     ("CreateMemberDWAliPayInfo",                                            2018,    R.string.ApiCreateMemberDWAliPayInfo),
    ApiGetATMCardInfoByAccountID                    ("GetATMCardInfoByAccountID",                                           2047,    R.string.ApiGetATMCardInfoByAccountID),
    ApiCheckExistTransactionRecords                 ("CheckExistTransactionRecords",                                        2085,    R.string.ApiCheckExistTransactionRecords),
    ApiCheckQRCodeOrder                             ("CheckQRCodeOrder",                                                    2096,    R.string.ApiCheckQRCodeOrder),
    ApiCreateMemberDepositLogAliPay                 ("CreateMemberDepositLogAliPay",                                        2019,    R.string.ApiCreateMemberDepositLogAliPay),
    ApiCreateMemberDepositLogWeixin                 ("CreateMemberDepositLogWeixin",                                        2020,    R.string.ApiCreateMemberDepositLogWeixin),
    ApiUpdateMemberDepositLogCancel                 ("UpdateMemberDepositLogCancel",                                        2021,    R.string.ApiUpdateMemberDepositLogCancel),
    ApiCreateMemberDepositLogZaloPay                ("CreateMemberDepositLogZaloPay",                               2045,    R.string.ApiCreateMemberDepositLogZaloPay),
    ApiCreateMemberDepositLogUnionPay               ("CreateMemberDepositLogUnionPay",                              2050,    R.string.ApiCreateMemberDepositLogUnionPay),
    ApiGetAppDetectAlipayQRCodeSetting              ("GetAppDetectAlipayQRCodeSetting",                             2039,    R.string.ApiGetAppDetectAlipayQRCodeSetting),
    ApiGetMemberDepositDeleteTimesInfo              ("GetMemberDepositDeleteTimesInfo",                             2069,    R.string.ApiGetMemberDepositDeleteTimesInfo),
    ApiGetMemberDepositInfoByAccountID              ("GetMemberDepositInfoByAccountID",                             2058,    R.string.ApiGetMemberDepositInfoByAccountID),
    ApiGetMemberDWAliPayInfoByAccountID             ("GetMemberDWAliPayInfoByAccountID",                            4009,    R.string.ApiGetMemberDWAliPayInfoByAccountID),
    ApiGetMemberGlobalDepositSettingBonus           ("GetMemberGlobalDepositSettingBonus",                          2056,    R.string.ApiGetMemberGlobalDepositSettingBonus),
    ApiGetMemberDepositLogAliPayByAccountID         ("GetMemberDepositLogAliPayByAccountID",                        2022,    R.string.ApiGetMemberDepositLogAliPayByAccountID),
    ApiGetMemberDepositLogWeixinByAccountID         ("GetMemberDepositLogWeixinByAccountID",                        2023,    R.string.ApiGetMemberDepositLogWeixinByAccountID),
    ApiGetMemberDepositBonusSettingBackendAll       ("GetMemberDepositBonusSettingBackendAll",                      2006,    R.string.ApiGetMemberDepositBonusSettingBackendAll),
    ApiGetMemberDepositLogOnlinePayByAccountID      ("GetMemberDepositLogOnlinePayByAccountID",                     2066,    R.string.ApiGetMemberDepositLogOnlinePayByAccountID),
    ApiGetMemberDepositLogAccountBookByAccountID    ("GetMemberDepositLogAccountBookByAccountID",                   2024,    R.string.ApiGetMemberDepositLogAccountBookByAccountID),
    ApiGetMemberDepositBonusSettingBackendPersonal  ("GetMemberDepositBonusSettingBackendPersonal",                 2007,    R.string.ApiGetMemberDepositBonusSettingBackendPersonal),
    ApiGetMemberDepositLogAccountBookByAccountIDForVN("GetMemberDepositLogAccountBookByAccountIDForVN",             2041,    R.string.ApiGetMemberDepositLogAccountBookByAccountIDForVN),
    ApiGetMemberDepositLogAilPayToBankCardByAccountID("GetMemberDepositLogAilPayToBankCardByAccountID",             2059,    R.string.ApiGetMemberDepositLogAilPayToBankCardByAccountID),
    ApiGetMemberPersonalSetting                     ("GetMemberPersonalSetting",                                    2097,    R.string.ApiGetMemberPersonalSetting),
    //rebate
    ApiGetRebateDepositSetting                      ("GetRebateDepositSetting",                                     2098,    R.string.ApiGetRebateDepositSetting),
    ApiCreateMemberDepositLogRebate                 ("CreateMemberDepositLogRebate",                                2099,    R.string.ApiCreateMemberDepositLogRebate),
    ApiGetMemberDepositLogRebate                    ("GetMemberDepositLogRebate",                                   2100,   R.string.ApiGetMemberDepositLogRebate),
    ApiUpdateMemberDepositLogRebateDealTypeCancel   ("UpdateMemberDepositLogRebateDealTypeCancel",                  2102,   R.string.ApiUpdateMemberDepositLogRebateDealTypeCancel),
    ApiGetGiftEventSettingByAccountID               ("GetGiftEventSettingByAccountID",                              4010,    R.string.ApiGetGiftEventSettingByAccountID),

    //節慶抽獎
    ApiGetShowDrawPageCategory                      ("GetShowDrawPageCategory",                                      7023,    R.string.ApiGetShowDrawPageCategory),


    /**遊戲類**/
    ApiGetBalance                                   ("GetBalance",                                                          2001,    R.string.ApiGetBalance),
    /**
     * The stored name string here keeps the "Api" prefix, unlike its neighbours. getEnum(String)
     * finds this constant only with the exact text "ApiCheckAccount"; "CheckAccount" returns null.
     */
    ApiCheckAccount                                 ("ApiCheckAccount",                                                     3008,    R.string.ApiCheckAccount),
    ApiGetLobbyGames                                ("GetLobbyGames",                                                       3000,    R.string.ApiGetLobbyGames),
    ApiGetAnchorBalance                             ("GetAnchorBalance",                                                    3011,    R.string.ApiGetAnchorBalance),
    ApiGetBlackGameList                             ("GetBlackGameList",                                                    3002,    R.string.ApiGetBlackGameList),
    ApiGetForwardGameUrl                            ("GetForwardGameUrl",                                                   3003,    R.string.ApiGetForwardGameUrl),
    ApiGetForwardGameInfo                           ("GetForwardGameInfo",                                                  3007,    R.string.ApiGetForwardGameInfo),
    ApiGetGameEventDataList                         ("GetGameEventDataList",                                                3009,    R.string.ApiGetGameEventDataList),
    ApiGetForwardTSOnLiveUrl                        ("GetForwardTSOnLiveUrl",                                               3004,    R.string.ApiGetForwardTSOnLiveUrl),
    ApiGetForwardLobbyGameUrl                       ("GetForwardLobbyGameUrl",                                              3005,    R.string.ApiGetForwardLobbyGameUrl),
    ApiGetForwardVideoForumUrl                      ("GetForwardVideoForumUrl",                                             3006,    R.string.ApiGetForwardVideoForumUrl),
    /**
     * The code column is stored and returned unchanged by getCode(); no method in this enum reads
     * it for lookup, so its ordering within a group has no effect.
     */
    ApiGetPlatformEntranceTypeEnable                ("GetPlatformEntranceTypeEnable",                                       3016,   R.string.ApiGetPlatformEntranceTypeEnable),
    ApiGetPlatformMaintainSettingNow                ("GetPlatformMaintainSettingNow",                                       3010,   R.string.ApiGetPlatformMaintainSettingNow),
    ApiCheckPlatformTransactionMaintainSettingEnable("CheckPlatformTransactionMaintainSettingEnable",                       3015,   R.string.ApiCheckPlatformTransactionMaintainSettingEnable),
    ApiVerifyLobbyProtectCode                       ("VerifyLobbyProtectCode",                                              3018,   R.string.ApiVerifyLobbyProtectCode),
    ApiVerifyLobbyProtectCypher                     ("VerifyLobbyProtectCypher",                                            3019,   R.string.ApiVerifyLobbyProtectCypher),
    ApiGetPlatformCinemaAccessSettingGetAll         ("GetPlatformCinemaAccessSettingGetAll",                                3020,   R.string.ApiGetPlatformCinemaAccessSettingGetAll),
    /**
     * The resource ID passed here is R.string.GetAllPlatformAccessRule, without the "Api" prefix
     * the other resources use. getEnum(int) therefore matches this constant when given that
     * resource's ID.
     */
    ApiGetAllPlatformAccessRule                     ("GetAllPlatformAccessRule",                                            3021,   R.string.GetAllPlatformAccessRule),

    /**會員類**/
    ApiGetMemberBalanceSummaryChangeRecord           ("GetMemberBalanceSummaryChangeRecord",                          4002,    R.string.ApiGetMemberBalanceSummaryChangeRecord),
    /**
     * The four-argument constructor sets only reqClass to RegisterMemberReq. respClass is left at
     * its default, so getRespClass() returns null for this constant.
     */
    ApiRegisterMember                                ("RegisterMember",                                               1001,    R.string.ApiRegisterMember,                  RegisterMemberReq.class),
    ApiSetProtectCode                                ("SetProtectCode",                                               4033,   R.string.ApiSetProtectCode),
    ApiGetLoggedinInfo                               ("GetLoggedinInfo",                                              4003,   R.string.ApiGetLoggedinInfo),
    ApiGetMaskIdentity                               ("GetMaskIdentity",                                              4025,   R.string.ApiGetMaskIdentity),
    ApiUpdateMemberPWD                               ("UpdateMemberPWD",                                              4034,   R.string.ApiUpdateMemberPWD),
    ApiGetMemberBalanceInfo                          ("GetMemberBalanceInfo",                                         4004,   R.string.ApiGetMemberBalanceInfo),
    ApiCheckIsForcedToVerify                         ("CheckIsForcedToVerify",                                        4014,   R.string.ApiCheckIsForcedToVerify),
    ApiGetIsDepositSuccessed                         ("GetIsDepositSuccessed",                                        4027,   R.string.ApiGetIsDepositSuccessed),
    ApiGetMemberCenterSwitch                         ("GetMemberCenterSwitch",                                        4024,   R.string.ApiGetMemberCenterSwitch),
    ApiGetMemberFrontendInfo                         ("GetMemberFrontendInfo",                                        4000,   R.string.ApiGetMemberFrontendInfo),
    ApiUpdateMemberContactInfo                       ("UpdateMemberContactInfo",                                      6001,   R.string.ApiUpdateMemberContactInfo),
    ApiCheckPwdAndWithdrawalPWD                      ("CheckPwdAndWithdrawalPWD",                                     4015,   R.string.ApiCheckPwdAndWithdrawalPWD),
    ApiGetMemberWithdrawalSwitch                     ("GetMemberWithdrawalSwitch",                                    2036,   R.string.ApiGetMemberWithdrawalSwitch),
    ApiGetMemberIsUseWithdrawalPWD                   ("GetMemberIsUseWithdrawalPWD",                                  4016,   R.string.ApiGetMemberIsUseWithdrawalPWD),
    ApiUpdateMemberIndexIDVerified                   ("UpdateMemberIndexIDVerified",                                  4006,   R.string.ApiUpdateMemberIndexIDVerified),
    ApiGetIsMemberAlertGiftCashFlow                  ("GetIsMemberAlertGiftCashFlow",                                 4022,   R.string.ApiGetIsMemberAlertGiftCashFlow),
    ApiGetMemberInfoByDepositVerify                  ("GetMemberInfoByDepositVerify",                                 4023,   R.string.ApiGetMemberInfoByDepositVerify),
    ApiGetMemberCellPhoneByAccountID                 ("GetMemberCellPhoneByAccountID",                                4017,   R.string.ApiGetMemberCellPhoneByAccountID),
    ApiCheckNeedAdditionallyAttachFile               ("CheckNeedAdditionallyAttachFile",                              4035,   R.string.ApiCheckNeedAdditionallyAttachFile),
    ApiGetMemberPlatfromTransferSwitch               ("GetMemberPlatfromTransferSwitch",                              2035,   R.string.ApiGetMemberPlatfromTransferSwitch),
    ApiGetRegisterMemberAdditionallyStatus           ("GetRegisterMemberAdditionallyStatus",                          4026,   R.string.ApiGetRegisterMemberAdditionallyStatus),
    /**
     * The resource referenced carries a V1_1 suffix that the name string lacks. getEnum(int) must
     * be given that suffixed resource's ID to find this constant.
     */
    ApiCheckServiceCallBackReturnCaptchaCode         ("CheckServiceCallBackReturnCaptchaCode",                        2040,   R.string.ApiCheckServiceCallBackReturnCaptchaCodeV1_1),
    ApiMemberIndexCheckVerifyStatusByVerifyType      ("MemberIndexCheckVerifyStatusByVerifyType",                     4007,   R.string.ApiMemberIndexCheckVerifyStatusByVerifyType),
    ApiGetMemberAccountNameWithIsUseWithdrawalPWD    ("GetMemberAccountNameWithIsUseWithdrawalPWD",                   4018,   R.string.ApiGetMemberAccountNameWithIsUseWithdrawalPWD),
    ApiCheckProtectCodeServiceCallBackReturnCaptchaCode("CheckProtectCodeServiceCallBackReturnCaptchaCode",           4030,   R.string.ApiCheckProtectCodeServiceCallBackReturnCaptchaCode),
    /**
     * The request class is the nested type RegisterMemberAdditionallyReq.BindBankCardReq, not the
     * outer class. So getReqClass() returns the nested class.
     */
    ApiRegisterMemberAdditionally                    ("RegisterMemberAdditionally",                                   7010,   R.string.ApiRegisterMemberAdditionally,     RegisterMemberAdditionallyReq.BindBankCardReq.class),
    ApiUpdateMemberInfoAttachFileUrl                 ("UpdateMemberInfoAttachFileUrl",                                4036,   R.string.ApiUpdateMemberInfoAttachFileUrl),
    ApiUpdateMemberInfoCellPhoneVerified             ("UpdateMemberInfoCellPhoneVerified",                            4038,   R.string.ApiUpdateMemberInfoCellPhoneVerified),
    ApiUpdateForgetPwd                               ("UpdateForgetPwd",                                              4039,   R.string.ApiUpdateForgetPwd),
    ApiCheckDisposableServiceCallBackReturnCaptchaCode("CheckDisposableServiceCallBackReturnCaptchaCode",             4041,   R.string.ApiCheckDisposableServiceCallBackReturnCaptchaCode),
    ApiCreateCallbackServiceWithNoSMS               ("CreateCallbackServiceWithNoSMS",                                4042,   R.string.ApiCreateCallbackServiceWithNoSMS),

    /**會員轉點類**/
    ApiCreateMemberFundTransferLog                  ("CreateMemberFundTransferLog",                                 2025,   R.string.ApiCreateMemberFundTransferLog,                    CreateMemberFundTransferLogReq.class),
    ApiCheckMemberFundTransferAccount               ("CheckMemberFundTransferAccount",                              6030,   R.string.ApiCheckMemberFundTransferAccount),
    ApiGetMemberTransferVerifySetting               ("GetMemberTransferVerifySetting",                              6027,   R.string.ApiGetMemberTransferVerifySetting),
    ApiGetMemberFundTransferLogSummary              ("GetMemberFundTransferLogSummary",                             6028,   R.string.ApiGetMemberFundTransferLogSummary),
    ApiCreateMemberFundTransferLogCheck             ("CreateMemberFundTransferLogCheck",                            6012,   R.string.ApiCreateMemberFundTransferLogCheck),
    ApiDeleteMemberFundTransferAccountList          ("DeleteMemberFundTransferAccountList",                         6013,   R.string.ApiDeleteMemberFundTransferAccountList),
    ApiGetMemberFundTransferAccountListByAccountID  ("GetMemberFundTransferAccountListByAccountID",                 6015,   R.string.ApiGetMemberFundTransferAccountListByAccountID),
    ApiGetMemberFundTransferTurnoverSettingMinRate  ("GetMemberFundTransferTurnoverSettingMinRate",                 6029,   R.string.ApiGetMemberFundTransferTurnoverSettingMinRate),
    ApiUpdateMemberRisksInfoTransferOutStatusByAccountID("UpdateMemberRisksInfoTransferOutStatusByAccountID",        6017,   R.string.ApiUpdateMemberRisksInfoTransferOutStatusByAccountID),
    /**
     * Plain three-argument entry; both class accessors return null.
     */
    ApiWarmup                                       ("Warmup",                                                      6031,   R.string.ApiWarmup),
    ApiGetMemberFundTransferOutSetting              ("GetMemberFundTransferOutSetting",                             6032,   R.string.ApiGetMemberFundTransferOutSetting),


    /**站內信類**/
    ApiGetMessages                                  ("GetMessages",                                                 6002,   R.string.ApiGetMessages),
    ApiCreateMessage                                ("CreateMessage",                                               6003,   R.string.ApiCreateMessage),
    ApiCheckAllowNewMessage                         ("CheckAllowNewMessage",                                        7011,   R.string.ApiCheckAllowNewMessage),
    ApiUpdateMessageStatusByList                    ("UpdateMessageStatusByList",                                   6004,   R.string.ApiUpdateMessageStatusByList),
    ApiGetNotifyMessageUnreadCount                  ("GetNotifyMessageUnreadCount",                                 6018,   R.string.ApiGetNotifyMessageUnreadCount),
    ApiGetMessageByAccountIDWithDelete              ("GetMessageByAccountIDWithDelete",                             6020,   R.string.ApiGetMessageByAccountIDWithDelete),


    /**點數轉換類**/
    ApiTransferGamePoint                            ("TransferGamePoint",                                           2002,    R.string.ApiTransferGamePoint),
    ApiTransferGamesPointToMain                     ("TransferGamesPointToMain",                                    2003,    R.string.ApiTransferGamesPointToMain),
    ApiTransferGameAllPointToMain                   ("TransferGameAllPointToMain",                                  2034,    R.string.ApiTransferGameAllPointToMain),
    ApiUpdatePlatformTransferSetting                ("UpdatePlatformTransferSetting",                               2043,    R.string.ApiUpdatePlatformTransferSetting),
    ApiGetPlatformTransferGamesStatus               ("GetPlatformTransferGamesStatus",                              2038,    R.string.ApiGetPlatformTransferGamesStatus),
    ApiGetPlatformTransferRecordsGamesList          ("GetPlatformTransferRecordsGamesList",                         6005,    R.string.ApiGetPlatformTransferRecordsGamesList),
    ApiGetPlatformTransferSettingByGameAccountID    ("GetPlatformTransferSettingByGameAccountID",                   2044,    R.string.ApiGetPlatformTransferSettingByGameAccountID),
    ApiGetPlatformTransactionLogByConditionSimple   ("GetPlatformTransactionLogByConditionSimple",                  6006,    R.string.ApiGetPlatformTransactionLogByConditionSimple),
    ApiGetPlatformTransferMainSetting               ("GetPlatformTransferMainSetting",                              2095,    R.string.ApiGetPlatformTransferMainSetting),


    /**OTP驗證類**/
    ApiGetOrder                                 ("GetOrder",                                                    2060,    R.string.ApiGetOrder),
    ApiResetOTP                                 ("ResetOTP",                                                    2061,    R.string.ApiResetOTP),
    ApiUpdateOTP                                ("UpdateOTP",                                                   2062,    R.string.ApiUpdateOTP),
    ApiCreateOrder                              ("CreateOrder",                                                 2063,    R.string.ApiCreateOrder),
    ApiUpdateAccountInfo                        ("UpdateAccountInfo",                                           2064,    R.string.ApiUpdateAccountInfo),
    ApiGetInstantTransferSetting                ("GetInstantTransferSetting",                                   2065,    R.string.ApiGetInstantTransferSetting),
    ApiUpdateSelectedPhoneNumber                ("UpdateSelectedPhoneNumber",                                   2088,    R.string.ApiUpdateSelectedPhoneNumber),
    ApiGetInstantTransferBankRule               ("GetInstantTransferBankRule",                                  2071,    R.string.ApiGetInstantTransferBankRule),
    ApiUpdateSelectedAccountNumber              ("UpdateSelectedAccountNumber",                                 2068,    R.string.ApiUpdateSelectedAccountNumber),
    ApiUpdateCaptchaText                        ("UpdateCaptchaText",                                           2090,    R.string.ApiUpdateCaptchaText),
    ApiGetMemberDepositLogRebateByTransactionNumber("GetMemberDepositLogRebateByTransactionNumber",             2101,   R.string.ApiGetMemberDepositLogRebateByTransactionNumber),
    ApiUpdateMemberDepositLogRebateTransferred  ("UpdateMemberDepositLogRebateTransferred",                     2103,   R.string.ApiUpdateMemberDepositLogRebateTransferred),
    ApiGetMemberWithdrawalLogRebateByTransactionNumber("GetMemberWithdrawalLogRebateByTransactionNumber",       2104,   R.string.ApiGetMemberWithdrawalLogRebateByTransactionNumber),
    ApiUpdateRebatePayerAccountName             ("UpdateRebatePayerAccountName",                                2105,   R.string.ApiUpdateRebatePayerAccountName),
    ApiUpdateIDNumber                           ("UpdateIDNumber",                                              2110,   R.string.ApiUpdateIDNumber),


    /**圖片檔案類**/
    ApiGetImageData                                         ("GetImageData",                                         6021,   R.string.ApiGetImageData,                  GetImageDataReq.class,      GetImageDataResp.class),
    /**交易紀錄類**/
    ApiGetMemberWalletSumLogByCondition             ("GetMemberWalletSumLogByCondition",                            6007,   R.string.ApiGetMemberWalletSumLogByCondition),
    /**
     * Plain three-argument entry; getEnum(String) matches it on
     * "UpdateMemberWalletSumLogShowForMember" exactly.
     */
    ApiUpdateMemberWalletSumLogShowForMember        ("UpdateMemberWalletSumLogShowForMember",                       6008,   R.string.ApiUpdateMemberWalletSumLogShowForMember),
    ApiCheckDepositRecordDetailExist                 ("CheckDepositRecordDetailExist",                               6033,   R.string.ApiCheckDepositRecordDetailExist),

    /**檔案相關類**/
    ApiUploadFiles                                  ("UploadFiles",                                                 6023,   R.string.ApiUploadFiles,                        UploadFilesReq.FileModel.class),
    /**
     * Five-argument entry whose response class argument continues on the next line. Both
     * MemberAdditionallyVerifyUploadReq and MemberAdditionallyVerifyUploadResp are stored.
     */
    ApiMemberAdditionallyVerifyUpload               ("MemberAdditionallyVerifyUpload",                              6024,   R.string.ApiMemberAdditionallyVerifyUpload,     MemberAdditionallyVerifyUploadReq.class,
                                                                                                                                                                                    MemberAdditionallyVerifyUploadResp.class),

    /**驗證會員類**/
    ApiCheckCaptcha                                 ("CheckCaptcha",                                                1002,   R.string.ApiCheckCaptcha),
    ApiVerifyCaptcha                                ("VerifyCaptcha",                                               4019,   R.string.ApiVerifyCaptcha),
    ApiVerifyIdentity                               ("VerifyIdentity",                                              7006,   R.string.ApiVerifyIdentity),
    /**
     * Four-argument entry; getReqClass() returns VerifyWithdrawPwdReq and getRespClass() returns
     * null.
     */
    ApiVerifyWithdrawPWD                            ("VerifyWithdrawPWD",                                           2004,   R.string.ApiVerifyWithdrawPWD,                  VerifyWithdrawPwdReq.class),
    ApiCheckIdentityExist                           ("CheckIdentityExist",                                          7000,   R.string.ApiCheckIdentityExist),
    ApiCheckSliderCaptcha                           ("CheckSliderCaptcha",                                          1018,   R.string.ApiCheckSliderCaptcha),
    ApiCheckCellPhoneIsExist                        ("CheckCellPhoneIsExist",                                       1004,   R.string.ApiCheckCellPhoneIsExist),
    /**
     * Passing null explicitly selects the five-argument constructor so a response class can be
     * given without a request class. getReqClass() returns null here, just as it would for a
     * three-argument entry.
     */
    ApiGetSliderCaptchaImage                        ("GetSliderCaptchaImage",                                       1019,   R.string.ApiGetSliderCaptchaImage,             null,      GetSliderCaptchaImageResp.class),
    /**驗證會員類**/
    ApiVerifyBankCardNoExist                        ("VerifyBankCardNoExist",                                       2052,   R.string.ApiVerifyBankCardNoExist),
    ApiVerifyCaptchaRegister                        ("VerifyCaptchaRegister",                                       1005,   R.string.ApiVerifyCaptchaRegister),
    ApiVerifyAccountIDIsExist                       ("VerifyAccountIDIsExist",                                      1007,   R.string.ApiVerifyAccountIDIsExist),
    ApiVerifyBankAccountExist                       ("VerifyBankAccountExist",                                      2026,   R.string.ApiVerifyBankAccountExist),
    /**
     * Four-argument entry recording VerifyCaptchaForgetPwdReq as the request class only.
     */
    ApiVerifyCaptchaForgetPwd                       ("VerifyCaptchaForgetPwd",                                      4020,   R.string.ApiVerifyCaptchaForgetPwd,        VerifyCaptchaForgetPwdReq.class),
    ApiVerifyCaptchaProtectCode                     ("VerifyCaptchaProtectCode",                                    4031,   R.string.ApiVerifyCaptchaProtectCode),
    ApiGetBankAccountVerifySetting                  ("GetBankAccountVerifySetting",                                 2055,   R.string.ApiGetBankAccountVerifySetting),
    ApiVerifyCryptoCurrencyWalletExist              ("VerifyCryptoCurrencyWalletExist",                             2087,   R.string.ApiVerifyCryptoCurrencyWalletExist),
    /**
     * Like the entry at 155, this one points at a V1_1-suffixed resource while its name string has
     * no suffix.
     */
    ApiCheckTodaySendCountWithIPAddress             ("CheckTodaySendCountWithIPAddress",                            7012,   R.string.ApiCheckTodaySendCountWithIPAddressV1_1),
    ApiCheckProtectCodeCellPhoneOverLimit           ("CheckProtectCodeCellPhoneOverLimit",                          4032,   R.string.ApiCheckProtectCodeCellPhoneOverLimit),
    ApiCheckCellPhoneIsVerifiedOrOverLimit          ("CheckCellPhoneIsVerifiedOrOverLimit",                         1008,   R.string.ApiCheckCellPhoneIsVerifiedOrOverLimit),
    ApiVerifyIdentityInRegisterAdditionally         ("VerifyIdentityInRegisterAdditionally",                        4021,   R.string.ApiVerifyIdentityInRegisterAdditionally),
    ApiVerifyCaptchaMemberTransfer                  ("VerifyCaptchaMemberTransfer",                                 4040,   R.string.ApiVerifyCaptchaMemberTransfer),
    /**
     * Plain three-argument entry; both model classes are null.
     */
    ApiVerifyRCoinWalletExist                       ("VerifyRCoinWalletExist",                                      2111,   R.string.ApiVerifyRCoinWalletExist),


    /**提款類**/
    ApiWithdrawalGetCryptoCurrencyRate              ("GetCryptoCurrencyRate",                                       2078,   R.string.ApiWithdrawalGetCryptoCurrencyRate),
    ApiGetWalletIsDeleteSetting                     ("GetWalletIsDeleteSetting",                                    2077,   R.string.ApiGetWalletIsDeleteSetting),
    ApiGetPayeeAccountCardSetting                   ("GetPayeeAccountCardSetting",                                  2049,   R.string.ApiGetPayeeAccountCardSetting),
    ApiCreateMemberWithdrawalBankInfo               ("CreateMemberWithdrawalBankInfo",                              2027,   R.string.ApiCreateMemberWithdrawalBankInfo),
    ApiDeleteMemberWithdrawalBankInfo               ("DeleteMemberWithdrawalBankInfo",                              2033,   R.string.ApiDeleteMemberWithdrawalBankInfo),
    ApiGetCryptoCurrencyWalletSetting               ("GetCryptoCurrencyWalletSetting",                              2075,   R.string.ApiGetCryptoCurrencyWalletSetting),
    ApiCreateMemberWithdrawalCryptoInfo             ("CreateMemberWithdrawalCryptoInfo",                            2079,   R.string.ApiCreateMemberWithdrawalCryptoInfo),
    ApiCreateMemberWithdrawalLogDigiPay             ("CreateMemberWithdrawalLogDigiPay",                            2080,   R.string.ApiCreateMemberWithdrawalLogDigiPay),
    ApiDeleteMemberWithdrawalCryptoInfo             ("DeleteMemberWithdrawalCryptoInfo",                            2081,   R.string.ApiDeleteMemberWithdrawalCryptoInfo),
    ApiGetMemberWithdrawalPersonalSetting           ("GetMemberWithdrawalPersonalSetting",                          2082,   R.string.ApiGetMemberWithdrawalPersonalSetting),
    /**
     * Four-argument entry; the request class is CreateMemberWithdrawalLogAccountBookReq and the
     * response class stays null.
     */
    ApiCreateMemberWithdrawalLogAccountBook         ("CreateMemberWithdrawalLogAccountBook",                        2028,   R.string.ApiCreateMemberWithdrawalLogAccountBook,     CreateMemberWithdrawalLogAccountBookReq.class),
    ApiGetMemberWithdrawalBankInfoByAccountID       ("GetMemberWithdrawalBankInfoByAccountID",                      2029,   R.string.ApiGetMemberWithdrawalBankInfoByAccountID),
    ApiCheckSurchargeAndIsOverWithdrawalAmount      ("CheckSurchargeAndIsOverWithdrawalAmount",                     2042,   R.string.ApiCheckSurchargeAndIsOverWithdrawalAmount),
    ApiGetMemberWithdrawalCryptoInfoByAccountID     ("GetMemberWithdrawalCryptoInfoByAccountID",                    2076,   R.string.ApiGetMemberWithdrawalCryptoInfoByAccountID),
    ApiGetMemberWithdrawalLimitSurchargeSetting     ("GetMemberWithdrawalLimitSurchargeSetting",                    2032,   R.string.ApiGetMemberWithdrawalLimitSurchargeSetting),
    ApiUpdateMemberWithdrawalBankInfoPayeeCardNo    ("UpdateMemberWithdrawalBankInfoPayeeCardNo",                   2053,   R.string.ApiUpdateMemberWithdrawalBankInfoPayeeCardNo),
    ApiQueryMemberWithdrawalLogAccountBookSurcharge ("QueryMemberWithdrawalLogAccountBookSurcharge",                2030,   R.string.ApiQueryMemberWithdrawalLogAccountBookSurcharge),
    ApiCheckSurchargeAndIsOverWithdrawalCryptoAmount("CheckSurchargeAndIsOverWithdrawalCryptoAmount",               2084,   R.string.ApiCheckSurchargeAndIsOverWithdrawalCryptoAmount),
    ApiGetMemberWithdrawalCryptoLimitSurchargeSetting("GetMemberWithdrawalCryptoLimitSurchargeSetting",             2074,   R.string.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting),
    ApiUpdateMemberWithdrawalLogAccountBookDealTypeCancel("UpdateMemberWithdrawalLogAccountBookDealTypeCancel",     2031,   R.string.ApiUpdateMemberWithdrawalLogAccountBookDealTypeCancel),
    /**
     * The last two columns are squeezed by the long name, but the values are still code 2083 and
     * the matching resource ID, passed to the three-argument constructor.
     */
    ApiUpdateMemberWithdrawalLogDigitalPaymentDealTypeCancel("UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancel", 2083, R.string.ApiUpdateMemberWithdrawalLogDigitalPaymentDealTypeCancel),
    ApiGetWithdrawalGasFeeSetting                   ("GetWithdrawalGasFeeSetting",                                  2091,   R.string.ApiGetWithdrawalGasFeeSetting),
    ApiGetRebateWithdrawalSetting                   ("GetRebateWithdrawalSetting",                                  2108,   R.string.ApiGetRebateWithdrawalSetting),
    ApiCreateMemberWithdrawalLogRebate              ("CreateMemberWithdrawalLogRebate",                             2106,   R.string.ApiCreateMemberWithdrawalLogRebate),
    ApiGetMemberWithdrawalLogRebate                 ("GetMemberWithdrawalLogRebate",                                2107,   R.string.ApiGetMemberWithdrawalLogRebate),
    ApiUpdateMemberWithdrawalLogRebateDealTypeCancel("UpdateMemberWithdrawalLogRebateDealTypeCancel",               2109,   R.string.ApiUpdateMemberWithdrawalLogRebateDealTypeCancel),
    ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount ("CheckSurchargeAndIsOverWithdrawalRCoinAmount",                2112,   R.string.ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount),
    ApiCreateMemberWithdrawalLogRCoin               ("CreateMemberWithdrawalLogRCoin",                              2113,   R.string.ApiCreateMemberWithdrawalLogRCoin),
    ApiCreateMemberWithdrawalRCoinInfo              ("CreateMemberWithdrawalRCoinInfo",                             2114,   R.string.ApiCreateMemberWithdrawalRCoinInfo),
    ApiDeleteMemberWithdrawalRCoinInfo              ("DeleteMemberWithdrawalRCoinInfo",                             2115,   R.string.ApiDeleteMemberWithdrawalRCoinInfo),
    ApiGetMemberWithdrawalRCoinInfoByAccountID      ("GetMemberWithdrawalRCoinInfoByAccountID",                     2116,   R.string.ApiGetMemberWithdrawalRCoinInfoByAccountID),
    ApiGetMemberWithdrawalRCoinLimitSurchargeSetting("GetMemberWithdrawalRCoinLimitSurchargeSetting",               2117,   R.string.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting),
    /**
     * The semicolon ends the constant list. A new constant added after this line would not compile
     * as a constant, so additions go before it, keeping in mind that position decides which
     * duplicate the lookups return.
     */
    ApiUpdateMemberWithdrawalLogRCoinDealTypeCancel ("UpdateMemberWithdrawalLogRCoinDealTypeCancel",                2118,   R.string.ApiUpdateMemberWithdrawalLogRCoinDealTypeCancel);

    /**
     * The name string used by getEnum(String). It is set by every constructor and is final, so it
     * never changes after construction.
     */
    private final String name;
    /**
     * The numeric code reported by getCode(). Neither lookup method reads it.
     */
    private final int code;
    /**
     * Holds an Android string resource ID, taken from R.string, despite the field name.
     * getEnum(int) compares against this field.
     */
    private final int urlID;
    /**
     * Not final, because only the four- and five-argument constructors assign it. For all other
     * constants it keeps the default null.
     */
    private Class<?> reqClass;
    /**
     * Assigned only by the five-argument constructor; otherwise it stays null, including for
     * entries built with four arguments.
     */
    private Class<?> respClass;

    /**
     * Used by most constants. It leaves reqClass and respClass null, so callers of getReqClass()
     * and getRespClass() must handle null.
     */
    ApiFailure(String name, int code, int urlID) {
        this.name = name;
        this.code = code;
        this.urlID = urlID;
    }

    /**
     * The raw Class parameter is stored into the Class<?> field. A null argument is accepted and
     * gives the same result as the three-argument constructor.
     */
    ApiFailure(String name, int code, int urlID, Class reqClass) {
        this.name = name;
        this.code = code;
        this.urlID = urlID;
        this.reqClass = reqClass;
    }

    /**
     * Either class argument may be null. The entry at 239 passes null for reqClass so that it can
     * supply only a response class.
     */
    ApiFailure(String name, int code, int urlID, Class reqClass, Class respClass) {
        this.name = name;
        this.code = code;
        this.urlID = urlID;
        this.reqClass = reqClass;
        this.respClass = respClass;
    }

    /**
     * Returns the stored name string, which can differ from the enum identifier returned by
     * name(). For example, ApiKPTK returns "KPTK".
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the string resource ID held in urlID. This is the same value getEnum(int) matches
     * against, so getEnum(x.geUrlId()) returns x unless an earlier constant shares that ID.
     */
    public int geUrlId() {
        return urlID;
    }

    /**
     * Returns null for every constant built with the three-argument constructor.
     */
    public Class<?> getReqClass() {
        return reqClass;
    }

    /**
     * Returns null unless the five-argument constructor was given a response class.
     */
    public Class<?> getRespClass() {
        return respClass;
    }

    /**
     * Returns the code column, for example 1000 for ApiMemberSignIn and 203 for RsCommon. Passing
     * this value to getEnum(int) does not look it up by code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the first constant whose stored name equals the argument exactly, case included. It
     * returns null for a null argument or when nothing matches.
     */
    public static ApiFailure getEnum(String name) {
        // The null check has to come before the loop, because the loop calls
        // getName().equals(name). With a null argument that call would return false for every
        // constant and the method would return null anyway, so the early return only avoids
        // scanning all constants.
        if (name == null)
            return null;
        // values() yields the constants in declaration order, and the scan is linear with no
        // index, so every call may compare against every constant. Because the codes are not
        // sorted and names can repeat, only declaration order decides which constant is returned.
        for (ApiFailure e : ApiFailure.values()) {
            // Calling equals on the stored name, never on the argument, relies on every constant
            // having a non-null name. Each constructor sets one from a literal or from
            // String.valueOf.
            if (e.getName().equals(name)) {
                return e;
            }
        }
        // Reached when no stored name matches, for example getEnum("memberSignIn") with a
        // lower-case first letter. Callers receive null rather than an exception.
        return null;
    }

    // Looks up by the string resource ID, not by the failure code
    public static ApiFailure getEnum(int code) {
        // Compares the argument against urlID only. getEnum(R.string.ApiMemberSignIn) returns
        // ApiMemberSignIn, while getEnum(1000), the sign-in code, returns a constant only if some
        // resource ID happens to equal 1000. The first match in declaration order is returned.
        for (ApiFailure e : ApiFailure.values()) {
            if (code == e.urlID) {
                return e;
            }
        }
        // Returned when no constant holds the given resource ID, including for every value passed
        // in from getCode() unless it coincides with a resource ID.
        return null;
    }
}
