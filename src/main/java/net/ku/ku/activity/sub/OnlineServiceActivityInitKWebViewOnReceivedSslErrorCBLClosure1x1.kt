/*
 * Builds a message dialog for the given Activity that ignores touches outside it. When its
 * listener fires, it finishes the captured OnlineServiceActivityKt.
 */
package net.ku.ku.activity.sub

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

internal class OnlineServiceActivityInitKWebViewOnReceivedSslErrorCBLClosure1x1(
    private val activity: OnlineServiceActivityKt,
) : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setCanceledOnTouchOutside(false)
            setListener {
                // The qualified this picks the captured field, because the invoke parameter
                // shadows its name.
                this@OnlineServiceActivityInitKWebViewOnReceivedSslErrorCBLClosure1x1.activity.finish()
            }
        }
    }
}
