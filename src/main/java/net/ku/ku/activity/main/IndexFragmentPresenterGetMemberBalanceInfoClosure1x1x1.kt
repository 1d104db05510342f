/*
 * Handles the error half of a member balance result by mapping its error code to a StatusCode and,
 * for most codes, queueing a balance update that carries that status.
 */
package net.ku.ku.activity.main

import androidx.core.util.Pair

import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class IndexFragmentPresenterGetMemberBalanceInfoClosure1x1x1(private val pair: Pair<ErrorResp, DataResp<GetBalanceResp>>, private val presenter: IndexFragmentPresenter,
                                    private val startActionSession: FragmentPresenter.Session<IndexFragmentKt>, private val event: Int) : () -> Unit {

    override fun invoke() {
        // pair.first is the error part, and the current fragment is passed along with it; the when
        // expression below is the lambda's Boolean result.
        KuHelper.onApiStatusCode(pair.first, presenter.fragment()) {
            // These codes are left unhandled here; any other code updates the balance with its status.
            when (val statusCode = StatusCode.getEnum(it.error.code)) {
                StatusCode.SC4000, StatusCode.SC4001, StatusCode.SC4002, StatusCode.SC4004, StatusCode.SC4014 -> false
                else -> {
                    // The update is posted through runOnMainThreadInLifecycle with the session
                    // captured at request start, and it reads fragment() again when it runs
                    // instead of reusing the fragment handed to onApiStatusCode.
                    presenter.runOnMainThreadInLifecycle({
                        presenter.fragment()?.updateBalance(event, null, statusCode)
                    }, startActionSession)
                    // The lambda returns true only on this branch, after the update has been
                    // queued.
                    true
                }
            }
        }
    }
}
