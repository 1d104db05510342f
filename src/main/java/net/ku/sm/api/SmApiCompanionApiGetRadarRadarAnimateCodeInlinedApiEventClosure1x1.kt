/*
 * Subclasses Gson's TypeToken so the GetRadarRadarAnimateCodeResp Type can be passed to fromJson.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.GetRadarRadarAnimateCodeResp

class SmApiCompanionApiGetRadarRadarAnimateCodeInlinedApiEventClosure1x1 : TypeToken<GetRadarRadarAnimateCodeResp>()
