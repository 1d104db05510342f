/*
 * Pairs an optional DialogMessage or an optional Activity-to-SimpleMessageDialog factory with an
 * integer storeMessageType.
 */
package net.ku.ku.util

import android.app.Activity

import net.ku.ku.dialog.SimpleMessageDialog

data class DialogWapper(
    val dialogMessage: DialogMessage?,
    val getDialogFun: ((activity: Activity) -> SimpleMessageDialog)?,
    val storeMessageType: Int
)
