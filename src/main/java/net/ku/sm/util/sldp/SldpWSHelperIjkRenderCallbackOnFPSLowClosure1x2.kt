/*
 * Error handler that logs the throwable at error level with the message "error".
 */
package net.ku.sm.util.sldp

internal class SldpWSHelperIjkRenderCallbackOnFPSLowClosure1x2(private val helper: SldpWSHelper) : suspend (Throwable) -> Unit {
  override suspend fun invoke(e: Throwable) {
    this.helper.logger.error(this.helper.logWrap("error"), e)
  }
}
