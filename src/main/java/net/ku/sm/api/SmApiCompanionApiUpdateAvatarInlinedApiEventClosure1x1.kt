/*
 * Subclassing TypeToken captures UpdateAvatarResp as a reflected type for Gson.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.UpdateAvatarResp

class SmApiCompanionApiUpdateAvatarInlinedApiEventClosure1x1 : TypeToken<UpdateAvatarResp>()
