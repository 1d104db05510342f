/*
 * An action that handles the paired result of the verify-mode request. An error in first is routed
 * by its status code, and data in second switches the fragment's mode and refreshes the view. A
 * nonzero event adds a follow-up step to either branch: the disposable-service check after SC5999,
 * or sending the captcha after a mode change. The two halves are checked independently, so a pair
 * that carries both an error and data runs both branches.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

/**
 * 處理取得驗證模式結果的action
 */
internal class AddWalletFragmentPresenterGetVerifyModeClosure1x1(private val pair: Pair<ErrorResp?, DataResp<Int>?>,
                                   private val presenter: AddWalletFragmentPresenter,
                                   private val event: Int) : () -> Unit {
    override fun invoke() {
        if (pair.first != null) {
            when (StatusCode.getEnum(pair.first!!.error.code)) {
                StatusCode.SC5999 -> {
                    // 聯繫客服
                    presenter.fragment()?.connectCustomerService()
                    if (event != 0) // 檢查是否停用客服中心
                        presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCode()
                }
                StatusCode.SC2010, StatusCode.SC2001 -> presenter.fragment()?.phoneNumIsError()
                else -> KuHelper.onApiStatusCode(pair.first!!, presenter.fragment())
            }

        }
        pair.second?.let {
            //更改驗證模式並更新畫面
            presenter.fragment()?.changeModeAndUpdateView(it.data)
            if (event != 0)
                presenter.fragment()?.sendCaptcha()
        }
    }
}
