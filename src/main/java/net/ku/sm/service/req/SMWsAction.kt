package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName
import java.util.concurrent.atomic.AtomicLong

// Shared counter that gives every outgoing action its own "dc" value
val checkDc = AtomicLong(0L)

/**
 * Sealed, so every action type must live in this package and module.
 */
sealed class SMWsAction : SMWsBaseAction {
    @Transient
    var metaData: MetaData? = null

    // Taken at construction, so each instance, even an identical copy, gets a fresh increasing
    // number.
    @SerializedName("dc")
    val dc = checkDc.incrementAndGet().toString()

    @Transient
    open val actionHas2Reply = true
}
