/*
 * Callback that shows a blocking balance_not_enough dialog whose string resource is chosen only by
 * the destination game type, with fromGameType not consulted.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.R
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Platform

internal class NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x9(private val toGameType: String,
                                      private val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {

    override fun invoke() {
        val msg = when (Platform.LC.gameType == toGameType) {
            true -> {
                R.string.platform_trans_lc_balance_not_enough
            }
            false -> {  //KY || AP
                // Any toGameType other than LC and AP falls through to the KY text, so an unlisted
                // game type also gets platform_trans_ky_balance_not_enough.
                when (Platform.AP.gameType == toGameType) {
                    true -> R.string.platform_trans_ap_balance_not_enough
                    false -> R.string.platform_trans_ky_balance_not_enough
                }
            }
        }

        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), msg))
    }
}
