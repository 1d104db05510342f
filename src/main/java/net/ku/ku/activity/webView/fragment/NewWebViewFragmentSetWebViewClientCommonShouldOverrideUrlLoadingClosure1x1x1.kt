/*
 * Permission listener for a tel: link: when granted, it opens the dialer with the stored URL;
 * refusal does nothing.
 */
package net.ku.ku.activity.webView.fragment

import net.ku.ku.util.permission.Permission

class NewWebViewFragmentSetWebViewClientCommonShouldOverrideUrlLoadingClosure1x1x1(private val fragment: NewWebViewFragment) : Permission.PermissionListener {

    override fun onGranted() {
        fragment.startCallPhoneIntent()
    }

    override fun onRefused() {
        // no-op
    }
}
