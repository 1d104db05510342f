/*
 * Passes the pair's first element, a nullable ErrorResp, to the fragment's getDataError and never
 * reads the GetMemberFrontendInfoResp half. When fragment() returns null, no call is made.
 */
package net.ku.ku.activity.member.memberTransfer

import androidx.core.util.Pair

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp

internal class TransferVerifyFragmentPresenterGetMemberFrontendInfoClosure1x1x1(private val presenter: TransferVerifyFragmentPresenter, private val pair: Pair<ErrorResp?, GetMemberFrontendInfoResp?>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
