/*
 * Bundles an activity, a function that builds an alert dialog for it, and a message-type code.
 */
package net.ku.ku.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog

data class AlertDialogWrapper(
    val activity: Activity,
    val getDialogFun: (activity: Activity) -> AlertDialog.Builder,
    val storeMessageType: Int)
