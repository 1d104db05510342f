/*
 * Only index 2 opens the deposit example through the fragment's listener; other indices and a null
 * listener do nothing.
 */
package net.ku.ku.activity.withdrawals.fragment

class WithdrawalsRebateFragmentInitViewClosure5x1x1(
    private val fragment: WithdrawalsRebateFragmentKt
) : Function1<Int, Unit> {
    override fun invoke(selectedIndex: Int) {
        if (selectedIndex == 2) {
            fragment.mListener?.goDepositExampleActivity()
        }
    }
}
