/*
 * Gson TypeToken for a String-to-String map, used to parse origin lists.
 */
package net.ku.ku.util.speed

import com.google.gson.reflect.TypeToken

class SpeedHelperGetOriginInlinedGenericTypeClosure : TypeToken<Map<String, String>>()
