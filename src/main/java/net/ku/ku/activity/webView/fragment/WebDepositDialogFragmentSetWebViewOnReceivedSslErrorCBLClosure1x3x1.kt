/*
 * Callback for an SSL error in the deposit WebView that shows the fragment's error window.
 */
package net.ku.ku.activity.webView.fragment

class WebDepositDialogFragmentSetWebViewOnReceivedSslErrorCBLClosure1x3x1(
    private val fragment: WebDepositDialogFragment
) : () -> Unit {

    override fun invoke() {
        fragment.showSslErrorWindow()
    }
}
