/*
 * Suspend error handler that logs the given Throwable at error level through the helper's logger,
 * with a wrapped "error" message.
 */
package net.ku.sm.util.sldp

internal class SldpWSHelperSetTextureRenderViewOnFPSLowClosure1x3(private val helper: SldpWSHelper) : suspend (Throwable) -> Unit {

    override suspend fun invoke(thr: Throwable) {
        helper.logger.error(
            helper.logWrap("error"),
            thr
        )
    }
}
