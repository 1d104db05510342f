package net.ku.ku.data.api.response

/**
 * The maintenance state of each platform, as a cached array holds it: the same items as
 * GetPlatformMaintainSettingNow returns.
 */
typealias GetAllPlatformMaintainResp = GetPlatformMaintainSettingNowResp
