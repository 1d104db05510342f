/*
 * Wraps one private preferences file, looked up through the app context on each access. Every put
 * is a separate edit committed with apply.
 */
package net.ku.sm.util

import android.content.Context
import android.content.SharedPreferences
import net.ku.sm.SmApp

/**
 * The module's own preferences file; a missing key reads as 0, false or "".
 */
object MxSharedPreferences {

    private const val SHARED_PREFERENCES_NAME = "SM"

    private val sp: SharedPreferences
        get() = SmApp.appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after a put already sees the new value.
     */
    fun remove(key: String) = sp.edit().remove(key).apply()

    fun putSpInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun putSpBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun putSpString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun putSpLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun putSpFloat(key: String, value: Float) = sp.edit().putFloat(key, value).apply()

    /**
     * Reading a key that was stored under another type throws ClassCastException.
     */
    fun getSpInt(key: String): Int = sp.getInt(key, 0)

    fun getSpBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun getSpString(key: String): String = sp.getString(key, "") ?: ""

    fun getSpLong(key: String): Long = sp.getLong(key, 0L)

    fun getSpFloat(key: String): Float = sp.getFloat(key, 0f)
}
