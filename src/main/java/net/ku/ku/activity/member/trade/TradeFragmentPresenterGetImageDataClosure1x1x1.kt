/*
 * Deferred action that hands the image data from resp, plus limitCount, to the fragment's details
 * dialog; nothing happens when presenter.fragment() returns null.
 */
package net.ku.ku.activity.member.trade

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetImageDataResp

internal class TradeFragmentPresenterGetImageDataClosure1x1x1(private val presenter: TradeFragmentPresenter, private val resp: DataResp<GetImageDataResp>, private val limitCount: Int) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.showDialogWithDetails(resp.data, limitCount)
    }
}
