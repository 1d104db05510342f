/*
 * When invoked, shows the captured response's message in a dialog tied to the presenter's
 * fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

/**
 * 更新平台轉帳設定後以對話框顯示回應訊息。
 */
internal class NewPlatformTransferFragmentPresenterUpdatePlatformTransferSettingClosure1x2x1(
    private val presenter: NewPlatformTransferFragmentPresenter,
    private val resp: DataResp<DataMessageResp>,
) : () -> Unit {
    override fun invoke() {
        // fragment() is passed to DialogMessage as it is, with no safe-call guard.
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.data.message))
    }
}
