/*
 * Gson TypeToken for DelDomainResp, used to parse DelD push payloads.
 */
package net.ku.sm.activity

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.DelDomainResp

class LiveActivityRegisterRsEventClosure8x1 : TypeToken<DelDomainResp>()
