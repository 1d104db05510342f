/*
 * Gson type token that carries the full UpdateMenuResp type for deserialisation.
 */
package net.ku.sm.activity.view.show

import com.google.gson.reflect.TypeToken

import net.ku.sm.service.resp.UpdateMenuResp

class UpdateMenuRespType : TypeToken<UpdateMenuResp>()
