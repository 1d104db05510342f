/*
 * Failure handler logging the throwable's message as an error through the helper.
 */
package net.ku.sm.util.sldp

internal class SldpWSHelperSpeedTestClosure1x10(
    private val helper: SldpWSHelper,
) : suspend (Throwable) -> Unit {
    override suspend fun invoke(e: Throwable) {
        helper.logger.error(helper.logWrap(e.message.toString()))
    }
}
