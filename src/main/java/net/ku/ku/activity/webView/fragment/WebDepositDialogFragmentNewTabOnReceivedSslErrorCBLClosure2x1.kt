/*
 * Callback that shows the deposit fragment's SSL error window for a new tab.
 */
package net.ku.ku.activity.webView.fragment

class WebDepositDialogFragmentNewTabOnReceivedSslErrorCBLClosure2x1(
    private val fragment: WebDepositDialogFragment
) : () -> Unit {

    override fun invoke() {
        fragment.showSslErrorWindow()
    }
}
