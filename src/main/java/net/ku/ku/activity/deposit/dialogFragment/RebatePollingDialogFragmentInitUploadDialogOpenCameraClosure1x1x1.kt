package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.permission.Permission

// Opens the camera once the camera permission has been granted
class RebatePollingDialogFragmentInitUploadDialogOpenCameraClosure1x1x1(private val fragment: RebatePollingDialogFragment) :
    Permission.PermissionListener {
    /**
     * Called only after camera permission is granted, so openCamera never runs without it.
     */
    override fun onGranted() {
        fragment.openCamera()
    }

    /**
     * Refusal is ignored, so the camera stays closed and nothing else happens.
     */
    override fun onRefused() {
    }
}
