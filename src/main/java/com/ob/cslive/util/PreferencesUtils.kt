/*
 * A thin wrapper over the private "cslive" preferences file. Writes use apply, so they show in
 * memory at once and reach disk in the background. getString turns a missing or null value into an
 * empty string.
 */
package com.ob.cslive.util

import android.content.Context

/**
 * The SDK's own SharedPreferences file.
 */
class PreferencesUtils(context: Context) {

    private val prefs = context.getSharedPreferences("cslive", Context.MODE_PRIVATE)

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
