/*
 * Captures UpdatePPBResp as a TypeToken so Gson can deserialize it.
 */
package net.ku.sm.activity.view

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.UpdatePPBResp

class BeautyRoomViewRegistRsEventClosure2x1:TypeToken<UpdatePPBResp>()
