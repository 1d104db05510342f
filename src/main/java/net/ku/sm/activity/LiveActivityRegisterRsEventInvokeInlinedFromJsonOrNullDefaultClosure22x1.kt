/*
 * Gson TypeToken for CheckSNResp, used to parse CheckSN push payloads.
 */
package net.ku.sm.activity

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.CheckSNResp

class LiveActivityRegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure22x1 : TypeToken<CheckSNResp>()
