package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context

/**
 * Dialog shown after a successful transfer. IndexFragmentKt only keeps a reference to it; no
 * caller sets any content.
 */
class TransactionSuccessDialog(context: Context) : Dialog(context)
