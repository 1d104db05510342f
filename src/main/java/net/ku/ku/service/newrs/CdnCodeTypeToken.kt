/*
 * Gson type token for a nullable map of nullable string keys and values.
 */
package net.ku.ku.service.newrs

import com.google.gson.reflect.TypeToken

class CdnCodeTypeToken: TypeToken<Map<String?, String?>?>()
