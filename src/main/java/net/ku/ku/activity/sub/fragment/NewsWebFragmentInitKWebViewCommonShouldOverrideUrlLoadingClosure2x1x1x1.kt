/*
 * Zero-argument function object whose invoke always returns true.
 */
package net.ku.ku.activity.sub.fragment

internal object NewsWebFragmentInitKWebViewCommonShouldOverrideUrlLoadingClosure2x1x1x1 : () -> Boolean {
    override fun invoke() = true
}
