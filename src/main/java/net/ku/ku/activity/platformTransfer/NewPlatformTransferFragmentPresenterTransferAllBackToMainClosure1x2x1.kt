/*
 * When invoked, forwards the captured response's data to the fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.PlatformTransferResp

/**
 * 全部返回成功後更新結果。
 */
internal class NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x2x1(
    private val presenter: NewPlatformTransferFragmentPresenter,
    private val resp: DataResp<PlatformTransferResp>,
) : () -> Unit {
    override fun invoke() {
        // resp.data is read at invoke time, and nothing is updated when fragment() is null.
        presenter.fragment()?.updateTransactionResultForAll(resp.data)
    }
}
