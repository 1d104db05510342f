/*
 * Hides the values of selected JSON fields in a log string. setHttpLogMask picks the request or
 * response class from an ApiFailure, collects the SerializedName keys of its MaskTag fields and
 * passes them to getMaskString. getMaskString rewrites the parsed JSON map, and falls back to the
 * text scan in parseSerializeName when parsing yields nothing or throws. Every failure path
 * returns the source text, unmasked or partly masked.
 */
package net.ku.ku.util

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import net.ku.ku.util.KGsonUtil.fromJsonOrNull
import net.ku.ku.util.KGsonUtil.toJsonByGson
import net.ku.ku.util.KGsonUtil.toValidJson
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import net.ku.ku.value.MaskTag

private val isShouldMaskSec = true

fun setHttpLogMask(failure: ApiFailure? = null, source: String, type: ClassType): String {
    return try {
        if(failure!=null) {
            // ClassType.Request selects the request class; any other type selects the response
            // class.
            val reqClass = if(type==ClassType.Request) failure.reqClass else failure.respClass
            if (reqClass != null) {
                when {
                    // Masking happens only when the class itself carries MaskTag; field
                    // annotations on an unannotated class are ignored.
                    reqClass.isAnnotationPresent(MaskTag::class.java) -> {
                        val keyNames = arrayListOf<String>()
                        val annotationReqClass: MaskTag? =
                            reqClass.getAnnotation(MaskTag::class.java)
                        val isSpecial = annotationReqClass?.isSpecial ?: false
                        reqClass.declaredFields.forEach {
                            if (it.isAnnotationPresent(MaskTag::class.java)) {
                                // A MaskTag field without SerializedName makes this throw, and the
                                // outer catch then returns source unmasked.
                                keyNames.add(it.getAnnotation(SerializedName::class.java).value)
                            }
                        }
                        Constant.LOGGER.debug("isSpecial= $isSpecial ,keyNames =$keyNames ")
                        when {
                            isSpecial -> {
                                getMaskString(source, keyNames)
                            }
                            else -> {
                                getMaskString(source, keyNames)
                            }
                        }
                    }
                    else -> {
                        source
                    }
                }
            } else {
                source
            }
        }
        else{
            source
        }
    } catch (e: Exception) {
        Constant.LOGGER.error("setSecReqMask Error Cause:$e")
        source
    }
}

private fun getMaskString(source: String, keyNames: ArrayList<String>): String {
    return try {
        // Values are read as strings; if the parse gives null, the map branch is skipped and the
        // text scan runs instead.
        val jsonMap = source.toValidJson().fromJsonOrNull<MutableMap<String, String?>>()
        var resultJson = jsonMap?.let { map ->
            keyNames.forEach {
                if (map.keys.contains(it)) {
                    // Only top-level keys of the map are replaced; nested objects are not
                    // searched.
                    map[it] = "********"
                }
            }
            map.toJsonByGson()
        }
        if (resultJson == null) {
            resultJson = parseSerializeName(source, keyNames)
        }
        resultJson
    } catch (e: Exception) {
        Constant.LOGGER.error("getMaskString Error Cause:$e")
        parseSerializeName(source, keyNames)
    }
}

/**
 * Masks by locating "key": in the raw text. For source {"pwd":"abc","n":1} and key pwd, startIndex
 * is 7 and the quote branch sets endIndex to 12, so "abc" with its quotes becomes **** and the
 * result is {"pwd":****,"n":1}. An exception stops the loop and keeps whatever was masked so far.
 */
private fun parseSerializeName(source: String, keyNames: ArrayList<String>): String {
    var result = source
    if (keyNames.size != 0) {
        try {
            val arrParseSerializeName = arrayListOf<String>()
            keyNames.forEach {
                val getKey =
                    "\"$it\":"
                // No whitespace is skipped after the colon, so a value written after a space falls
                // to the unquoted branch.
                var startIndex = result.indexOf(getKey) + getKey.length
                var endIndex: Int
                // the first character of the value decides where it ends
                when (result.substring(startIndex, startIndex + 1)) {
                    "{" -> endIndex = result.indexOf("}", startIndex) + 1
                    "[" -> endIndex = result.indexOf("]", startIndex) + 1
                    "\"" -> {
                        startIndex = result.indexOf("\"", startIndex)
                        endIndex = result.indexOf("\"", startIndex + 1) + 1
                    }
                    else -> {
                        // An unquoted last value has no following comma, so it ends at the closing
                        // brace instead.
                        endIndex = result.indexOf(",", startIndex)
                        if (endIndex == -1) endIndex = result.indexOf("}", startIndex)
                    }
                }
                endIndex.let {
                    val rSubString = result.substring(startIndex, it)
                    // replace swaps every occurrence of that value text in the whole string, not
                    // only the one after the key.
                    result = result.replace(rSubString, "****")
                }
            }
        } catch (e: Exception) {
            Constant.LOGGER.error("parseSerializeName Error Cause:$e")
        }
    }
    return result
}
