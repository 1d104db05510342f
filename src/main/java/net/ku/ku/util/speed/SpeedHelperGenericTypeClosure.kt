/*
 * Gson TypeToken capturing plain Any, returned by genericType.
 */
package net.ku.ku.util.speed

import com.google.gson.reflect.TypeToken

class SpeedHelperGenericTypeClosure : TypeToken<Any>()
