package com.ob.cslive.camerax

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CameraUtil {

    /** A new mp4 file under the app's video/temp folder, named by the time it was asked for. */
    @JvmStatic
    fun getVideoOutFile(context: Context): File {
        val folder = File(context.getExternalFilesDir("video"), "temp")
        if (!folder.exists()) folder.mkdirs()
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return File(folder, "videoTemp_$timeStamp.mp4")
    }
}
