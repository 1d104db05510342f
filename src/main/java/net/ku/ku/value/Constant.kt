/*
 * Shared constants and helpers: loggers, two date formats, thousands-grouped number text and the
 * API-timeout message.
 */
package net.ku.ku.value

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.jvm.JvmStatic

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.module.ts.TSMainActivity

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object Constant {
    @JvmField
    val LOGGER: Logger = LoggerFactory.getLogger(Constant::class.java)
    @JvmField
    val LOGGER_TS: Logger = LoggerFactory.getLogger(TSMainActivity::class.java)
    /**
     * Locale.US keeps digits and field text the same on any device locale.
     */
    @JvmField
    val FORMAT_DATE1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    @JvmField
    val FORMAT_DATE2 = SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US)
    const val HTTPAGENT = "http.agent"
    /**
     * Created on first use; the pattern groups thousands and shows no fraction digits.
     */
    private val decimalFormat: DecimalFormat by lazy {
        DecimalFormat(",###")
    }
    /**
     * Read from the application resources the first time it is used, then kept.
     */
    private val string_apiTimeout: String by lazy {
        AppApplication.applicationContext.getString(R.string.dialog_api_timeout)
    }

    @JvmStatic
    fun decimalFormat(obj: Any): String {
        // With a comma grouping symbol, 1234567 is formatted as 1,234,567 and returned as
        // 1.234.567.
        return try {
            // Grouping separator is shown as a dot
            decimalFormat.format(obj).replace(",", ".")
        } catch (t: Throwable) {
            // A value DecimalFormat cannot format, such as a plain string, ends up here and yields
            // an empty string.
            LOGGER.warn("Decimal format error.{}", obj)
            ""
        }
    }

    @JvmStatic
    fun apiTimeout(appendStr: String): String {
        // The suffix is added directly, with no separator.
        return string_apiTimeout + appendStr
    }
}
