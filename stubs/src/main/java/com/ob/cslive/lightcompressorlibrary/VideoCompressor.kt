/*
 * Plain stand-in for the LightCompressor video library the SDK carried (not served; compression
 * needs MediaCodec on a device): every job reports that it cannot compress, so the caller takes
 * its own fallback.
 */
package com.ob.cslive.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import com.ob.cslive.lightcompressorlibrary.config.Configuration

interface CompressionListener {
    fun onStart()
    fun onSuccess()
    fun onFailure(failureMessage: String)
    fun onProgress(percent: Float)
    fun onCancelled()
}

enum class VideoQuality { HIGH }

object VideoCompressor {
    @JvmStatic
    fun start(
        context: Context,
        srcUri: Uri?,
        srcPath: String?,
        destPath: String,
        streamableFile: String?,
        listener: CompressionListener,
        configuration: Configuration
    ) {
        listener.onStart()
        listener.onFailure("video compression needs a device codec")
    }
}
