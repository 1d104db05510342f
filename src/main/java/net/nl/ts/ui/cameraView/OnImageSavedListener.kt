/*
 * Receives the outcome of an MxCameraView photo: the saved output or the capture error.
 */
package net.nl.ts.ui.cameraView

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException

interface OnImageSavedListener {
    fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults)
    fun onError(exception: ImageCaptureException)
}
