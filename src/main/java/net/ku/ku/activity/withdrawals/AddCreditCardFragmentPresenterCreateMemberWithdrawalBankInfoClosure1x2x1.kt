/*
 * Asks the presenter to reload bank info by account ID, then refreshes the captured fragment's
 * create response; the fragment is held directly, not looked up through the presenter.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.activity.withdrawals.fragment.AddCreditCardIdFragment

internal class AddCreditCardFragmentPresenterCreateMemberWithdrawalBankInfoClosure1x2x1(
        private val presenter: AddCreditCardFragmentPresenter,
        private val fragment: AddCreditCardIdFragment
) : () -> Unit {

    override fun invoke() {
        presenter.getMemberWithdrawalBankInfoByAccountID()
        fragment.updateCreateResponse()
    }
}
