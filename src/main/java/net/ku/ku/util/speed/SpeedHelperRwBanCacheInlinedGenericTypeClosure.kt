package net.ku.ku.util.speed

import com.google.gson.reflect.TypeToken

/** 拒绝访问Domain Json轉Map 型別 */
class SpeedHelperRwBanCacheInlinedGenericTypeClosure : TypeToken<Map<String, Long>>()
