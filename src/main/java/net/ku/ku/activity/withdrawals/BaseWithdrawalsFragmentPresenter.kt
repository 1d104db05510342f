/*
 * A presenter for the base withdrawals fragment that fetches the member's rebate withdrawal
 * setting and caches it. It creates its own BaseModel and ApiWithdrawal wrapper when it is
 * constructed. getMemberWithdrawalLogRebate reports API errors or task failures through KuHelper.
 * On success it stores the data in KuCache and then runs the caller's action.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetRebateWithdrawalSettingResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * @param fragment the [BaseWithdrawalsFragmentKt]
 */
class BaseWithdrawalsFragmentPresenter(fragment: BaseWithdrawalsFragmentKt) : FragmentPresenter<BaseWithdrawalsFragmentKt>(fragment) {

    val baseModel: BaseModel = BaseModel()
    val apiWithdrawal: BasePresenter.ApiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)

    /**
     * To get member rebate withdrawal setting and cache it
     *
     * @param function the action to run after the rebate setting is cached
     */
    fun getMemberWithdrawalLogRebate(function: () -> Unit) {
        // The session is read before the request starts and is passed to
        // runOnMainThreadInLifecycle along with the success work.
        val session = wrapper.session
        apiWithdrawal.ApiGetRebateWithdrawalSetting().done { resp: Pair<ErrorResp?, DataResp<GetRebateWithdrawalSettingResp>?> ->

            resp.first?.let {
                KuHelper.onApiStatusCode(it, fragment())
            }
            resp.second?.let {
                // The setting is cached before function() runs, so the action can read the new
                // value from KuCache under R.string.WithdrawalRebateSetting.
                runOnMainThreadInLifecycle({
                    KuCache.getInstance().tag().put(R.string.WithdrawalRebateSetting, it.data)
                    function()
                }, session)
            }
        }.fail { ex -> KuHelper.onTaskFailure(ApiFailure.ApiGetRebateWithdrawalSetting, ex, fragment()) }
    }
}
