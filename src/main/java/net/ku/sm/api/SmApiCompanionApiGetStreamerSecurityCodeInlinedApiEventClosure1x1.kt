package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.GetStreamerSecurityCodeResp

/**
 * SmApi.apiGetStreamerSecurityCode() 回應的 TypeToken
 */
class SmApiCompanionApiGetStreamerSecurityCodeInlinedApiEventClosure1x1: TypeToken<GetStreamerSecurityCodeResp>()
