package net.ku.ku.value

/**
 * Names of the app's preferences, internal and asset files, intent extras and request headers.
 * toString() is the name itself: the constant's own name unless a value is given.
 */
enum class Key(private val value: String? = null) {
    // Hosts, chosen by the speed tests
    Api, CsApi, WebDomain, DownAPI, TSApi, TS_LoginApi, TS_BackupApi,

    // Request headers
    UserAgent("User-Agent"), DeviceToken, Device, Android, DeviceType, SystemVersion, Site,
    AppVersion, AID, SK, BodySize,

    // Member and session
    Token, TokenStartTime, RealAccount, LoginAccount, LoginSaveLastAccount, CellPhone, ClientIP,
    GUID, FirstStart, PauseTime, FailureTime, MaintainTime, MemberRegisterStatus,
    MemberRegisterStatusTime, CustomerServiceEnable, CustomerServiceId, CustomerServiceUrl,
    needSetProtectSEC, isShowMemberAppShareHint, isShowMemberAutoTransferHint, DepositNewsHidden,
    LastRevealableNewsId, SmViewType, VersionCode, CodeFileVersion, ReleaseInfo,
    FloatBtnPositionH, FloatBtnPositionV, LineFloatId,

    // Quick login (pattern and 4-digit lock)
    QuickLogin_Banned_List, QuickLogin_FirstAlert, QuickLogin_PatternLock,
    QuickLogin_PatternLock_ErrorTime, QuickLogin_SimpleLock, QuickLogin_SimpleLock_ErrorTime,

    // Contact channels
    ConsumerHotLine, WhatsAppID, ViberNumber, TelegramNumber, email,

    // Live game module settings
    TSBallLiveUrl, TSLiveScoreUrl, TSMultiLoginUrl, TSRadarUrl, TSNewNoticeBadge, TS_AutoReceicve,
    TS_LinksTimestamp, TS_MultiDefaultAmount, TS_MultiLoginTimestamp, TS_SingleDefaultAmount,
    TS_isScoreBoardFix, TS_isSetMultiDefaultAmount, TS_isSetSingleDefaultAmount,

    // Internal files written from the realtime channel's replies
    Banner, Customer, QuestionType, CallbackLanguage, Deposit, Withdrawal, TransType, TransContent,
    KResource,

    // Bundled asset files (the code file copies live under CodeFileDir)
    CodeFileDir("CodeFile/"), JsonTransType("TransType.json"), JsonTransContent("TransContent.json"),
    JsonDeposit("Deposit.json"), JsonWithdrawal("Withdrawal.json"),
    JsonQuestionType("QuestionType.json"), JsonCallbackLanguage("CallbackLanguage.json"),
    JsonCustomer("Customer.json"), JsonGeo("Geo.json"), JsonGeoVi("GeoVi.json"),
    JsonGeoTh("GeoTh.json"), JsonGeoId("GeoId.json"), VideoDir("Video"), VideoName("login.mp4"),

    // Folders of the external files directory
    DownloadPath("Download"), DownloadPatchDir("Patch"),

    // Intent extras and actions
    Target, From, Tag, IdyKey, ActionMemberSignOut("net.ku.ku.ACTION_MEMBER_SIGN_OUT");

    override fun toString(): String = value ?: name
}
