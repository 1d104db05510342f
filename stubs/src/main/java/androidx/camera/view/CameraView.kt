/*
 * Plain stand-in for the old CameraX CameraView (gone from the served camera-view 1.5.3; preview
 * and recording need a camera device): it keeps the settings it is given, and a recording it
 * is asked to stop ends with an error, as there is no camera to record from.
 */
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.VideoCapture
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.concurrent.Executor

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class CaptureMode { IMAGE, VIDEO, MIXED }

    var captureMode = CaptureMode.IMAGE
    var cameraLensFacing: Int? = CameraSelector.LENS_FACING_BACK
    private var flashMode = 0
    var isRecording = false
        private set
    private var torch = false
    private var pending: Pair<Executor, VideoCapture.OnVideoSavedCallback>? = null

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {}

    fun enableTorch(torch: Boolean) {
        this.torch = torch
    }

    fun setFlash(flashMode: Int) {
        this.flashMode = flashMode
    }

    fun toggleCamera() {
        cameraLensFacing = if (cameraLensFacing == CameraSelector.LENS_FACING_BACK)
            CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
    }

    fun startRecording(file: File, executor: Executor, callback: VideoCapture.OnVideoSavedCallback) {
        isRecording = true
        pending = executor to callback
    }

    fun stopRecording() {
        val (executor, callback) = pending ?: return
        pending = null
        isRecording = false
        executor.execute {
            callback.onError(VideoCapture.ERROR_RECORDING_FAILED, "no camera device to record from", null)
        }
    }
}
