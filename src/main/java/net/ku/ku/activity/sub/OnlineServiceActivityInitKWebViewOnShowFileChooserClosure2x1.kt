/*
 * Permission listener for the activity's web file chooser. When permission is granted it opens the
 * camera through webFileChooserHelper. When permission is refused it passes null to the pending
 * uploadMessageAboveL callback, if there is one.
 */
package net.ku.ku.activity.sub

import net.ku.ku.util.permission.Permission

class OnlineServiceActivityInitKWebViewOnShowFileChooserClosure2x1 internal constructor(
    private val activity: OnlineServiceActivityKt,
) : Permission.PermissionListener {
    override fun onGranted() {
        activity.webFileChooserHelper?.openCamera()
    }

    override fun onRefused() {
        val mUploadMessageAboveL = activity.webFileChooserHelper?.uploadMessageAboveL
        if (mUploadMessageAboveL != null) {
            activity.webFileChooserHelper?.uploadMessageAboveL?.onReceiveValue(null)
        }
    }
}
