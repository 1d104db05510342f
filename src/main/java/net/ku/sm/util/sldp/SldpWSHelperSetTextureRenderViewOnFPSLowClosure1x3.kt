package net.ku.sm.util.sldp

internal class SldpWSHelperSetTextureRenderViewOnFPSLowClosure1x3(private val helper: SldpWSHelper) {

    /**
     * Failures from the low frame rate handling are logged and swallowed; nothing is rethrown.
     */
    suspend operator fun invoke(thr: Throwable) {
        helper.logger.error(
            helper.logWrap("error"),
            thr
        )
    }
}
