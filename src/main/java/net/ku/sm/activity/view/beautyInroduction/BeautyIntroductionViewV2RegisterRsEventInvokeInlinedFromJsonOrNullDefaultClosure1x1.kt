/*
 * Gson TypeToken subclass that captures AddLiveResp as the target type for JSON parsing.
 */
package net.ku.sm.activity.view.beautyInroduction

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.AddLiveResp

class BeautyIntroductionViewV2RegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure1x1 : TypeToken<AddLiveResp>()
