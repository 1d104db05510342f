/*
 * Gson TypeToken subclass that captures the HotResp type for JSON parsing.
 */
package net.ku.sm.activity.view.beauty

import com.google.gson.reflect.TypeToken
import net.ku.sm.service.resp.HotResp

class BeautyPagerViewV2RegisterEventInvokeInlinedFromJsonOrNullDefaultClosure1x1 : TypeToken<HotResp>()
