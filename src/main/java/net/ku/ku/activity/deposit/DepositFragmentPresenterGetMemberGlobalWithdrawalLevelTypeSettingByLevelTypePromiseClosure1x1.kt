/*
 * Reports the error half of the captured Pair to the fragment's getDataError; the DataResp half in
 * pair.second is held but not read here, and nothing is shown without a fragment.
 */
package net.ku.ku.activity.deposit

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt

internal class DepositFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure1x1(
        private val presenter: DepositFragmentPresenter,
        private val pair: Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
