/*
 * Callback that sets the service status to false for the given class name and account on the
 * presenter's fragment, and is skipped when fragment() returns null.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.activity.platformTransfer.view.PlatformTransferMainView

internal class NewPlatformTransferFragmentPresenterCheckAccountClosure1x1x1x1(val presenter: NewPlatformTransferFragmentPresenter, val className: String, val trans: PlatformTransferMainView.TransferAccount) : () -> Unit {override fun invoke() { presenter.fragment()?.updateServiceStatus(className, false, trans) } }
