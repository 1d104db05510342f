/*
 * Failure callback that asks the fragment, if there is one, to update the member balance with null
 * data, passing updateServiceList through.
 */
package net.ku.ku.activity.platformTransfer

internal class NewPlatformTransferFragmentPresenterGetMemberBalanceClosure1x1x1x1(val presenter: NewPlatformTransferFragmentPresenter, val updateServiceList: Boolean) : () -> Unit {override fun invoke() {presenter.fragment()?.updateMemberBalance(null, updateServiceList)} }
