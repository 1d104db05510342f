/*
 * Lists the radar stream failure kinds as singleton cases, each mapped by message() to a string
 * resource.
 */
package net.ku.sm.api

import net.ku.sm.R

sealed class RadarStreamError {
    object NormalFailed : RadarStreamError()
    object Unowned : RadarStreamError()
    object RadarGetSettingFailed : RadarStreamError()
    object RadarGetIPFailed : RadarStreamError()
    object RadarNoMoreTimes : RadarStreamError()
    object RadarTestSpeedFailed : RadarStreamError()
    object RadarRegionalRestrictions : RadarStreamError()
    object RadarUnowned : RadarStreamError()

    /**
     * Regional restrictions get their own text; five radar failures share the no-signal text;
     * NormalFailed and Unowned fall to the generic loading error.
     */
    fun message(): Int {
        return when (this) {
            RadarRegionalRestrictions -> R.string.sm_error_locate_limit
            RadarNoMoreTimes,
            RadarGetSettingFailed,
            RadarGetIPFailed,
            RadarTestSpeedFailed,
            RadarUnowned -> R.string.sm_error_no_signal
            else -> R.string.sm_error_loadingError
        }
    }
}
