/*
 * Shows the fast_trans_dialog_busy string resource through the fragment's rlFastTransBusyForDDD,
 * skipped when no fragment exists.
 */
package net.ku.ku.activity.main

import net.ku.ku.R

internal class IndexFragmentPresenterSubmitTransactionClosure1x1x1x2(
    private val presenter: IndexFragmentPresenter
) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.rlFastTransBusyForDDD(R.string.fast_trans_dialog_busy)
    }
}
