/*
 * Groups three string constants naming log levels: Info, Warn and Error.
 */
package com.ob.cslive.base

class LogType {
    companion object {
        val Info: String = "Info"
        val Warn: String = "Warn"
        val Error: String = "Error"
    }
}
