/*
 * Gson TypeToken subclass that captures RefreshLiveResp as the target type for parsing.
 */
package net.ku.sm.activity.view.beauty

import com.google.gson.reflect.TypeToken
import net.ku.sm.service.resp.RefreshLiveResp

class BeautyPagerViewV2RegisterEventInvokeInlinedFromJsonOrNullDefaultClosure2x1 : TypeToken<RefreshLiveResp>()
