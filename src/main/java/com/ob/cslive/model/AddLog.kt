/*
 * Log entry payload; only EventTime is required, others have defaults.
 */
package com.ob.cslive.model

data class AddLog(
    val Device: String = "Android",
    val EventTime: String,
    val Msg: String = "",
    val Type: String = "Info"
)
