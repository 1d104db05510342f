/*
 * Reports a radar error to an optional callback by passing the error's numeric message code. With
 * no callback it does nothing and returns null.
 */
package net.ku.sm.util

import kotlin.reflect.KFunction1

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.api.RadarStreamError

internal class MxStreamLayoutHlsSpeedTestClosure2x1x1(
    private val onRadarError: KFunction1<Int, Unit>?,
    private val error: RadarStreamError
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return onRadarError?.invoke(error.message())
    }
}
