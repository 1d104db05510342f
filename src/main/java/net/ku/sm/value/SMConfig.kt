/*
 * Builds a device label of the form Android-manufacturer-model from Build fields. The fields are
 * read on every access, and unknown replaces a null value.
 */
package net.ku.sm.value

import android.os.Build
import kotlin.jvm.JvmStatic

class SMConfig{
    companion object{
        val deviceType: String
            get() = "Android-" + manufacturer + "-" + model

        /**
         * Returns the device manufacturer
         */
        @JvmStatic
        val manufacturer: String
            get() = Build.MANUFACTURER ?: "unknown"

        @JvmStatic
        val model: String
            get() = Build.MODEL ?: "unknown"
    }
}
