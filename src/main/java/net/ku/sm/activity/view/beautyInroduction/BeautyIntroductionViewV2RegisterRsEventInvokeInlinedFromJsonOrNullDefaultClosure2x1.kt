/*
 * Gson TypeToken subclass that captures UpdateInfoResp as the target type when parsing JSON.
 */
package net.ku.sm.activity.view.beautyInroduction

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.UpdateInfoResp

class BeautyIntroductionViewV2RegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure2x1 : TypeToken<UpdateInfoResp>()
