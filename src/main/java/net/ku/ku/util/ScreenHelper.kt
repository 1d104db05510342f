package net.ku.ku.util

import android.app.Activity
import android.view.Window
import android.view.WindowManager

class ScreenHelper {
    companion object {
        @JvmStatic
        fun alwaysDisplay(a: Activity?, b: Boolean): Window? {
            return a?.run {
                window?.apply {
                    if (b) addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    else clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }

    }
}
