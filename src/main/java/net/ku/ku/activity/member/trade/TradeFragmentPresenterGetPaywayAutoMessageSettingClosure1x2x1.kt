/*
 * Deferred action that hands the whole auto-message setting response to the fragment; it is
 * skipped when presenter.fragment() returns null.
 */
package net.ku.ku.activity.member.trade

import net.ku.ku.data.api.response.GetPaywayAutoMessageSettingResp

internal class TradeFragmentPresenterGetPaywayAutoMessageSettingClosure1x2x1(private val presenter: TradeFragmentPresenter, private val resp: GetPaywayAutoMessageSettingResp) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getPaywayAutoMessageSetting(resp)
    }
}
