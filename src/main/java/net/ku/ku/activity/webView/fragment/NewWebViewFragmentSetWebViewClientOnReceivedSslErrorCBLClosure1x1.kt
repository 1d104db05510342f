/*
 * Builds the blocking dialog for a tab's SSL error once KuDialogHelper passes it an activity; the
 * dialog ends the whole NewWebViewActivity.
 */
package net.ku.ku.activity.webView.fragment

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

class NewWebViewFragmentSetWebViewClientOnReceivedSslErrorCBLClosure1x1(
    private val fragment: NewWebViewFragment
) : (Activity) -> SimpleMessageDialog {

    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            // Touching outside cannot dismiss it, so the error must be answered.
            setCanceledOnTouchOutside(false)
            // Either reported button finishes the activity, not just this tab as finishView would.
            setListener { isHomeClick ->
                finishHostActivity(fragment, isHomeClick)
            }
        }
    }

    private fun finishHostActivity(fragment: NewWebViewFragment, value: Boolean) {
        fragment.newWebViewActivity?.finish()
    }
}
