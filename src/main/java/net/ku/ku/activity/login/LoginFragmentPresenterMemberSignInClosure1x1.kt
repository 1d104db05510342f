/*
 * Stateless callback that shows the shared loading dialog when invoked.
 */
package net.ku.ku.activity.login

import net.ku.ku.util.KuDialogHelper

internal object LoginFragmentPresenterMemberSignInClosure1x1 : () -> Unit   {
    override fun invoke()  = KuDialogHelper.showLoadingDialog()
}
