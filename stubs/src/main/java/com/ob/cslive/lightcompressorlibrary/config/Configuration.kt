/*
 * Plain stand-in for the LightCompressor video library (see VideoCompressor): the settings of a
 * compression job.
 */
package com.ob.cslive.lightcompressorlibrary.config

import com.ob.cslive.lightcompressorlibrary.VideoQuality

data class Configuration(
    val quality: VideoQuality,
    val frameRate: Int?,
    val isMinBitrateCheckEnabled: Boolean
)
