/*
 * Permission callbacks for the web file chooser: on refusal the pending upload callback gets null,
 * and on grant the camera is opened.
 */
package net.ku.ku.activity.maintain

import net.ku.ku.util.permission.Permission

class CustomerFragmentInitKWebViewOnShowFileChooserClosure1x2x1x1 internal constructor(private val fragment: CustomerFragmentKt) : Permission.PermissionListener {
    override fun onRefused() {
        if (fragment.webFileChooserHelper?.uploadMessageAboveL != null) {
            fragment.webFileChooserHelper?.uploadMessageAboveL?.onReceiveValue(null)
        }
    }

    override fun onGranted() {
        fragment.webFileChooserHelper?.openCamera()
    }
}
