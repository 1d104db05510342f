/*
 * Shows a CameraX back-camera preview inside a FrameLayout and takes still photos with it.
 * openCamera waits for the process camera provider, builds preview, capture and analysis use cases
 * at the size in sizeArray, and binds them to the hosting activity's lifecycle; closeCamera
 * unbinds them. takePhoto works only once that binding has stored imageCapture, and hands its
 * result to the last listener set. Nothing happens unless the view's context is an
 * AppCompatActivity.
 */
package net.nl.ts.ui.cameraView

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import java.io.File
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.value.Constant

class MxCameraView @JvmOverloads constructor(
    ctx: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(ctx, attr, defStyleAttr) {
    // PreviewView is final in the CameraX that is served, so the view holds one.
    private val previewView = PreviewView(ctx).also { addView(it) }

    /**
     * Every assignment, even of the same value, triggers a full openCamera rebind.
     */
    var aspectRatio: Int = 0
        set(value) {
            field = value
            openCamera()
        }

    /**
     * Width then height, read each time openCamera runs; the elements can be changed before
     * binding, and all three use cases get the same target size.
     */
    val sizeArray = intArrayOf(1280, 960)
    private var imageCapture: ImageCapture? = null
    /**
     * Only one listener is held; while it is null, capture results are dropped.
     */
    private var listener: OnImageSavedListener? = null

    // 拍照存檔到指定位置
    fun takePhoto(path: String, fileName: String) {
        var file: File = File(path, fileName)
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        takePhoto(outputOptions)
    }

    fun takePhoto(outputOptions: ImageCapture.OutputFileOptions) {
        // Returns silently until openCamera's provider callback has built imageCapture, so a call
        // right after openCamera can do nothing.
        val imageCapture = imageCapture ?: return

        // The save callbacks run on the executor JobManager.service, not on the main executor used
        // for binding.
        imageCapture.takePicture(outputOptions, JobManager.service,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    listener?.onImageSaved(outputFileResults)
                }

                override fun onError(exception: ImageCaptureException) {
                    listener?.onError(exception)
                }
            }
        )
    }

    fun openCamera() {
        // Any other context makes the call a no-op, because the activity is the lifecycle owner
        // passed to bindToLifecycle.
        if (context is AppCompatActivity) {
            val activity = context as AppCompatActivity
            val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
            // The body runs on the main thread once the provider future completes, so openCamera
            // returns before the camera is bound.
            cameraProviderFuture.addListener({
                val cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
                var preview = Preview.Builder()
                    .setTargetResolution(
                        Size(sizeArray[0], sizeArray[1])
                    )
                    .setTargetRotation(display.rotation)
                    .build()

                preview.setSurfaceProvider(previewView.surfaceProvider)

                /**
                 * 拍照
                 */
                imageCapture = ImageCapture.Builder()
                    .setTargetResolution(
                        Size(sizeArray[0], sizeArray[1])
                    )
                    .setTargetRotation(display.rotation)
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)//CAPTURE_MODE_MINIMIZE_LATENCY:優先考慮延遲,CAPTURE_MODE_MAXIMIZE_QUALITY:優先考慮品質
                    .build()
                val imageAnalyzer = ImageAnalysis.Builder()
                    .setTargetRotation(display.rotation)
                    .setTargetResolution(
                        Size(sizeArray[0], sizeArray[1])
                    )
                    .build()

                // Select back camera as a default
                val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

                // unbindAll first clears what the process-wide provider had bound, so repeated
                // calls replace rather than stack use cases; if binding throws, the error is only
                // logged and the camera stays unbound.
                try {
                    // Unbind use cases before rebinding
                    cameraProvider.unbindAll()
                    cameraProvider.bindToLifecycle(
                        activity, cameraSelector, preview, imageCapture, imageAnalyzer
                    )
                } catch (exc: Exception) {
                    Constant.LOGGER.error("Use case binding failed: {}", exc)
                }
            }, ContextCompat.getMainExecutor(context))
        }
    }

    /**
     * Also runs on the main thread after the future completes; imageCapture is not cleared and
     * keeps its now unbound instance.
     */
    fun closeCamera() {
        if (context is AppCompatActivity) {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
            cameraProviderFuture.addListener({
                val cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider

                try {
                    // Unbind all use cases
                    cameraProvider.unbindAll()
                } catch (exc: Exception) {
                    Constant.LOGGER.error("Use case binding failed: {}", exc)
                }
            }, ContextCompat.getMainExecutor(context))
        }
    }

    fun setOnImageSavedListener(listener: OnImageSavedListener) {
        this.listener = listener
    }
}
