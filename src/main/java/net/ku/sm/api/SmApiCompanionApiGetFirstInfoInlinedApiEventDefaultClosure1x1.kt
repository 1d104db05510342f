/*
 * Captures GetFirstInfoResp as a generic Type that Gson can read at runtime.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.GetFirstInfoResp

class SmApiCompanionApiGetFirstInfoInlinedApiEventDefaultClosure1x1 : TypeToken<GetFirstInfoResp>()
