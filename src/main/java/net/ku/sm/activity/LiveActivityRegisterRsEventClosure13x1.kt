/*
 * Gson TypeToken for AddLiveResp, used to parse AddInfo push payloads.
 */
package net.ku.sm.activity

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.AddLiveResp

class LiveActivityRegisterRsEventClosure13x1 : TypeToken<AddLiveResp>()
