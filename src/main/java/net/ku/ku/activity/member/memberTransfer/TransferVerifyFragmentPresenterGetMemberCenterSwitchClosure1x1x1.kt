/*
 * Reports the first element of the captured pair, a nullable ErrorResp, to the fragment's
 * getDataError. The DataResp half is never read here, and nothing runs without a fragment.
 */
package net.ku.ku.activity.member.memberTransfer

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp

internal class TransferVerifyFragmentPresenterGetMemberCenterSwitchClosure1x1x1(private val presenter: TransferVerifyFragmentPresenter, private val pair: Pair<ErrorResp?, DataResp<GetMemberCenterSwitchResp>?>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
