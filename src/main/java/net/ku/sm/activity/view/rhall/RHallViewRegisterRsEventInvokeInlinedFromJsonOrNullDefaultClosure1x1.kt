/*
 * A Gson TypeToken subclass fixing UpdateRhallResp as its type, so that type stays readable at
 * runtime.
 */
package net.ku.sm.activity.view.rhall

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.UpdateRhallResp

class RHallViewRegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure1x1 : TypeToken<UpdateRhallResp>()
