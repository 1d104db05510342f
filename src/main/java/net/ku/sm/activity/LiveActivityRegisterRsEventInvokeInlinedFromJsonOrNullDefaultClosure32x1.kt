/*
 * Gson TypeToken for GetDIResp, used to parse UpdateDI push payloads.
 */
package net.ku.sm.activity

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.GetDIResp

class LiveActivityRegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure32x1 : TypeToken<GetDIResp>()
