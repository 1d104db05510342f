/*
 * Gson TypeToken subclass that gives the runtime Type of GetPrivateTimeResp.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.GetPrivateTimeResp

class SmApiCompanionApiGetPrivateTimeInlinedApiEventClosure1x1 : TypeToken<GetPrivateTimeResp>()
