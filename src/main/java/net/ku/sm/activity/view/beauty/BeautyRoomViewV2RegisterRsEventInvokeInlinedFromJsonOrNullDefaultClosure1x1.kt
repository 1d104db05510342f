/*
 * Gson TypeToken subclass that captures the AddLiveResp type for parsing JSON.
 */
package net.ku.sm.activity.view.beauty

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.AddLiveResp

class BeautyRoomViewV2RegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure1x1 : TypeToken<AddLiveResp>()
