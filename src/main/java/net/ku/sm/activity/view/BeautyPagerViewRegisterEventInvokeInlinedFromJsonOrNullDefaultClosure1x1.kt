package net.ku.sm.activity.view

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.HotResp

/**
 * Gson type token for parsing JSON into HotResp with its full type kept.
 */
class BeautyPagerViewRegisterEventInvokeInlinedFromJsonOrNullDefaultClosure1x1 : TypeToken<HotResp>() {}
