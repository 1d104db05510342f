/*
 * Turns the keep-screen-on window flag on or off for an activity.
 */
package net.ku.ku.util

import android.app.Activity
import android.view.Window
import android.view.WindowManager

class ScreenHelper {
    companion object {
        /**
         * Returns the window it changed, or null when the activity or its window is null.
         */
        @JvmStatic
        fun alwaysDisplay(activity: Activity?, keepScreenOn: Boolean): Window? {
            return activity?.run {
                window?.apply {
                    if (keepScreenOn) addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    else clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }

    }
}
