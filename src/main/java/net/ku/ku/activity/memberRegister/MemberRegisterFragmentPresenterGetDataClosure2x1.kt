/*
 * Stateless singleton callback that only dismisses the loading dialog through KuDialogHelper.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.util.KuDialogHelper

internal object MemberRegisterFragmentPresenterGetDataClosure2x1 : () -> Unit {

    override fun invoke() {
        KuDialogHelper.dismissLoadingDialog()
    }
}
