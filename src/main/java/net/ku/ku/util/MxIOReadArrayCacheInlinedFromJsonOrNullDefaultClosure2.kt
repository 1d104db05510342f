package net.ku.ku.util

import com.google.gson.reflect.TypeToken
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp

/**
 * Gson type token used when reading a cached array.
 */
class MxIOReadArrayCacheInlinedFromJsonOrNullDefaultClosure2 : TypeToken<MutableList<GetAllPlatformAccessRuleResp>>()
