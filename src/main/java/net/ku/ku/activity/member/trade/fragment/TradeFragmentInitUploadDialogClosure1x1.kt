/*
 * Handles the trade fragment's upload dialog actions: opening the example page, the camera and the
 * gallery, and sending the chosen image. It works on fragment state directly. It caches the
 * permission helper in mPermission, dismisses uploadDetailsDialog on several paths, and reads
 * paywayID, payNumber and fileName only when an upload starts, so those must be set beforehand.
 */
package net.ku.ku.activity.member.trade.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Environment

import java.util.ArrayList

import net.ku.ku.R
import net.ku.ku.activity.TransRecordExampleActivity
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.data.api.request.UploadFilesReq
import net.ku.ku.dialog.UploadDetailsDialog
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.permission.Permission
import net.ku.ku.value.Config

class TradeFragmentInitUploadDialogClosure1x1 internal constructor(
    private val context: Context,
    private val fragment: TradeFragment
) : UploadDetailsDialog.OnDialogListener {

    override fun goTransRecordExampleUrl() {
        val intent = Intent()
        intent.setClass(context, TransRecordExampleActivity::class.java)
        intent.putExtra("url", "/Mobile/Home/ExampleDetailMobile")
        // The result comes back under code 102; the upload dialog is dismissed at once rather than
        // waiting for that result.
        fragment.startActivityForResult(intent, 102)

        fragment.uploadDetailsDialog?.dismiss()
    }

    override fun openCamera() {
        // Camera use is allowed only while external storage is MEDIA_MOUNTED; otherwise an error
        // dialog shows and no permission is requested.
        val storageReadable = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        if (storageReadable) {
            // Built once and kept on the fragment, so later camera taps reuse the same helper.
            if (fragment.mPermission == null) {
                fragment.mPermission = Permission.Builder()
                    .with(fragment, context)
                    .permissions(arrayOf(Manifest.permission.CAMERA))
                    .messages(arrayOf(R.string.ku_pms_camera_exp))
                    .build()
            }

            fragment.mPermission?.execute(object : Permission.PermissionListener {
                override fun onGranted() {
                    fragment.openCamera()
                }

                // A refusal is ignored: no message is shown, and the dialog stays as it is.
                override fun onRefused() = Unit
            })
        } else {
            KuDialogHelper.showAndBlock(DialogMessage(context.getString(R.string.trade_check_storage_error)))
        }
    }

    override fun openAlbum() {
        // The gallery picker opens only when the 1000 ms click check returns true. The picked
        // image returns under TRADE_RECORD_GET_PHOTO.
        if (ClickUtil.isFastRequest(1000)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            fragment.startActivityForResult(intent, MainActivityKt.TRADE_RECORD_GET_PHOTO)
        }
    }

    override fun uploadDetails(image: String?) {
        if (fragment.activity != null) {
            // Dialogs and dismissal run on the UI thread; with no attached activity the call does
            // nothing.
            fragment.activity?.runOnUiThread(Runnable {
                // Missing image data fails at once with an upload-failure dialog, before any
                // network check.
                if (image.isNullOrEmpty()) {
                    KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_upload_fail))
                    fragment.uploadDetailsDialog?.dismiss()
                    return@Runnable
                }
                when (Config.isConnected()) {
                    false -> {
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_upload_fail))
                        fragment.uploadDetailsDialog?.dismiss()
                    }
                    else -> KuNetworkUtil.getInstance().run(context) {
                        // If the payway ID, pay number or file name is null, the block exits with
                        // no upload and no message.
                        val paywayID = fragment.paywayID ?: return@run
                        val number = fragment.payNumber ?: return@run
                        val name = fragment.fileName ?: return@run
                        val fileList = ArrayList<UploadFilesReq.FileModel>()
                        // A one-entry list that pairs the fragment's file name with the image
                        // string.
                        fileList.add(UploadFilesReq.FileModel(name, image))
                        fragment.presenter.uploadDetails(
                            UploadFilesReq(
                                fileList,
                                fragment.upTransType, number, paywayID
                            )
                        )
                    }
                }
            })
        }
    }

}
