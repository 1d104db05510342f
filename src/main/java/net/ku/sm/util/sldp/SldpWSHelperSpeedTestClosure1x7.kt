package net.ku.sm.util.sldp

/**
 * Error handler that logs only the message of the throwable.
 */
fun SldpWSHelperSpeedTestClosure1x7(helper: SldpWSHelper): suspend (Throwable) -> Unit = { e ->
    helper.logger.error(helper.logWrap(e.message.toString()))
}
