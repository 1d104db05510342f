/*
 * Fixed Gson TypeToken subclass that captures the ApiResp type for reflection at runtime.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.ApiResp

class SmApiCompanionApiCheckLoginInlinedApiEventClosure1x1 : TypeToken<ApiResp>()
