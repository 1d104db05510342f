/*
 * Deferred action that passes the upload-setting payload (resp.data, not the DataResp wrapper) to
 * the fragment's upRecordView; it does nothing when fragment() returns null.
 */
package net.ku.ku.activity.member.trade

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetTransactionRecordUploadSettingResp

internal class TradeFragmentPresenterGetTransactionRecordUploadSettingClosure1x1x1(private val presenter: TradeFragmentPresenter, private val resp: DataResp<GetTransactionRecordUploadSettingResp>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.upRecordView(resp.data)
    }
}
