/*
 * Gson request body that carries only a language code, under the key LanguageCode.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

class BulletinLoginReq(@SerializedName("LanguageCode") private var LanguageCode: String)
