package net.ku.ku.util

import com.google.gson.reflect.TypeToken

/**
 * Gson type token used when reading a cached array.
 */
class MxIOReadArrayCacheTypeClosure : TypeToken<MutableList<String>>()
