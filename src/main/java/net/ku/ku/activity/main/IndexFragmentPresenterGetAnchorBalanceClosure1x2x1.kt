/*
 * When invoked, hands the anchor balance data from the pair's second element to the presenter's
 * fragment, if one is attached.
 */
package net.ku.ku.activity.main

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetAnchorBalanceResp

internal class IndexFragmentPresenterGetAnchorBalanceClosure1x2x1(private val presenter: IndexFragmentPresenter, private val pair: Pair<ErrorResp?, DataResp<GetAnchorBalanceResp>?>) : () -> Unit {

    override fun invoke() {
        // A null second element yields null, the same value the other anchor closures pass.
        presenter.fragment()?.updateAnchorBalance(pair.second?.data)
    }
}
