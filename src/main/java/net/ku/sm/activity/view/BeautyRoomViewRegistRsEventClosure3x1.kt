/*
 * Captures ClosePResp as a TypeToken so Gson can deserialize it.
 */
package net.ku.sm.activity.view

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.ClosePResp

class BeautyRoomViewRegistRsEventClosure3x1:TypeToken<ClosePResp>()
