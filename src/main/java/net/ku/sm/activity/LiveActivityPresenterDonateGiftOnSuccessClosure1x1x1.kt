/*
 * Handles a donate reply by mapping its error field to an SMApiCode and always handing that code
 * to doApiCallBack. Only for SAC0 does it then store afterPoints in SmCache and refresh the
 * activity's balance for the returned coin type, stopping early when that coin type is not
 * recognised.
 */
package net.ku.sm.activity

import net.ku.sm.api.req.CoinType
import net.ku.sm.api.resp.DonateGiftResp
import net.ku.sm.data.SmCache
import net.ku.sm.service.Callback
import net.ku.sm.value.SMApiCode

internal class LiveActivityPresenterDonateGiftOnSuccessClosure1x1x1(private val r: DonateGiftResp,
                                                                  private val presenter: LiveActivityPresenter,
                                                                  private val cb: Callback<*, SMApiCode>?) : () -> Unit {
    override fun invoke() {
        val code = SMApiCode.getEnum(r.error)
        when (code) {
            SMApiCode.SAC0 -> {
                presenter.doApiCallBack(cb, code, false)
                val coinType = CoinType.getEnum(r.coinType) ?: return
                SmCache.updateDepositPoint(coinType, r.afterPoints)
                presenter.activity()?.updateDepositPoint(coinType)
            }
            else -> presenter.doApiCallBack(cb, code, false)
        }
    }

}
