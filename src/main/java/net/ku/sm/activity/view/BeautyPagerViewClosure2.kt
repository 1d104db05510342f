/*
 * Second Gson type token for RefreshLiveResp, declared the same way as the first.
 */
package net.ku.sm.activity.view

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.RefreshLiveResp

class BeautyPagerViewClosure2 : TypeToken<RefreshLiveResp>() {}
