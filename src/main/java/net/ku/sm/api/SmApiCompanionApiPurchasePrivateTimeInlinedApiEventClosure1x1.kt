/*
 * Supplies Gson with PurchasePrivateTimeResp as the runtime deserialization target.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.PurchasePrivateTimeResp

class SmApiCompanionApiPurchasePrivateTimeInlinedApiEventClosure1x1 : TypeToken<PurchasePrivateTimeResp>()
