/*
 * Gson type token for parsing JSON into RefreshLiveResp; the subclass keeps the generic type
 * readable at runtime.
 */
package net.ku.sm.activity.view

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.RefreshLiveResp

class BeautyPagerViewClosure : TypeToken<RefreshLiveResp>() {}
