/*
 * Plain stand-in for the old CameraX VideoCapture use case (gone from the served camera-core
 * 1.5.3; recording needs a camera device): only its save callback, as CameraView reports
 * through it.
 */
package androidx.camera.core

import java.io.File

object VideoCapture {
    const val ERROR_RECORDING_FAILED = 2

    interface OnVideoSavedCallback {
        fun onVideoSaved(outputFileResults: File)
        fun onError(videoCaptureError: Int, message: String, cause: Throwable?)
    }
}
