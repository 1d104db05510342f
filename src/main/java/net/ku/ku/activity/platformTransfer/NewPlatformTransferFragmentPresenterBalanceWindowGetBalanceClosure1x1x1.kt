/*
 * Zero-argument callback that reports a failed balance lookup to the fragment:
 * refreshBalanceWindow gets null as the balance and the pair's first element as the error, and
 * nothing runs when fragment() returns null.
 */
package net.ku.ku.activity.platformTransfer

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBalanceResp

internal class NewPlatformTransferFragmentPresenterBalanceWindowGetBalanceClosure1x1x1(val presenter: NewPlatformTransferFragmentPresenter, val gameType: String, val subGameType: String, val pair: Pair<ErrorResp?, DataResp<GetBalanceResp?>>) : () -> Unit {override fun invoke() { presenter.fragment()?.refreshBalanceWindow(gameType, subGameType, null, pair.first) } }
