/*
 * Zero-argument callback that runs the deposit fragment's setWebView when invoked.
 */
package net.ku.ku.activity.webView.fragment

class WebDepositDialogFragmentOnActivityCreatedOnResponseClosure1x1(
    private val fragment: WebDepositDialogFragment
) : () -> Unit {

    override fun invoke() {
        fragment.setWebView()
    }
}
