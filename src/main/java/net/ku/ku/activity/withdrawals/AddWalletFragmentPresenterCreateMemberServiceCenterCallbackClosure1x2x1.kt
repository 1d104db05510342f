/*
 * An action that shows the message text of a create-callback response in a dialog. It builds a
 * DialogMessage from the presenter's current fragment and hands it to KuDialogHelper.showAndBlock.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

/**
 * 顯示建立客服回電結果訊息的action
 */
internal class AddWalletFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(private val presenter: AddWalletFragmentPresenter,
                                                      private val resp: DataResp<CreateCallbackResp>) : () -> Unit {

    override fun invoke() {
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.data.message))
    }

}
