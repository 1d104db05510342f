package net.ku.ku.util

import com.google.gson.reflect.TypeToken
import net.ku.ku.data.api.response.GetAllPlatformMaintainResp

/**
 * Gson type token used when reading a cached array.
 */
class MxIOReadArrayCacheInlinedFromJsonOrNullDefaultClosure : TypeToken<MutableList<GetAllPlatformMaintainResp>>()
