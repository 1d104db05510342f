/*
 * Gson TypeToken for DomainResp, used to parse AddD push payloads.
 */
package net.ku.sm.activity

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.DomainResp

class LiveActivityRegisterRsEventClosure6x1 : TypeToken<DomainResp>()
