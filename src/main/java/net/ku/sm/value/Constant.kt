/*
 * Formats numbers as grouped strings using two DecimalFormat instances that are built lazily on
 * first use. When formatting fails, the error is logged and a fallback is returned: "0" for whole
 * numbers and an empty string for two-decimal values.
 */
package net.ku.sm.value

import android.util.Log
import java.text.DecimalFormat
import net.ku.sm.SmApp
import net.ku.sm.util.getLocale

object Constant {

    fun decimalFormat(obj: Any): String {
        return try {
            var result = decimalFormat.format(obj)
            // Under the ID or VN app locale, every comma in the result becomes a dot, so 1,234,567
            // turns into 1.234.567.
            when (SMLocale.getEnum(SmApp.appContext.getLocale())) {
                SMLocale.ID,SMLocale.VN -> {
                    result =result.replace(",",".")
                }
                else -> {
                }
            }
            result
        } catch (e: Throwable) {
            Log.e(javaClass.simpleName, "decimalFormat Error: + {}", e)
            "0"
        }
    }

    private val decimalFormat by lazy { DecimalFormat("#,###") }

    fun decimalPointFormat(obj: Any): String {
        return try {
            decimalPointFormat.format(obj)
        } catch (e: Throwable) {
            Log.e(javaClass.simpleName, "decimalPointFormat Error: + {}", e)
            ""
        }
    }

    /**
     * The integer digit is optional and two fraction digits are mandatory, so 0.5 formats as .50.
     */
    private val decimalPointFormat by lazy { DecimalFormat("#,###.00") }
}
