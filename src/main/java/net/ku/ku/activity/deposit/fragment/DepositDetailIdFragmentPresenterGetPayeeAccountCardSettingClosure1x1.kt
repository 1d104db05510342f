/*
 * Routes the card-setting response pair: an error goes to KuHelper.onApiStatusCode with the
 * fragment, and a data result passes its Boolean to updateCardSetting.
 */
package net.ku.ku.activity.deposit.fragment

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

/**
 * PayeeAccount帳號卡設定的回應訊息
 */
internal class DepositDetailIdFragmentPresenterGetPayeeAccountCardSettingClosure1x1(private val pair: Pair<ErrorResp?, DataResp<Boolean>?>, private val presenter: DepositDetailIdFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        pair.first?.also { KuHelper.onApiStatusCode(it, presenter.fragment()) }
        // Skipped when the presenter no longer has a fragment.
        pair.second?.also { presenter.fragment()?.updateCardSetting(it.data) }
    }
}
