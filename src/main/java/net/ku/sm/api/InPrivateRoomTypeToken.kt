/*
 * Captures ApiResponse<String> as a full generic type that Gson can deserialize into.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.ApiResponse

class InPrivateRoomTypeToken : TypeToken<ApiResponse<String>>()
