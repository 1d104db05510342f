/*
 * Captures AddLiveResp as a full generic type for Gson deserialization.
 */
package net.ku.sm.activity.view

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.AddLiveResp

class BeautyRoomViewRegistRsEventClosure1x1:TypeToken<AddLiveResp>()
