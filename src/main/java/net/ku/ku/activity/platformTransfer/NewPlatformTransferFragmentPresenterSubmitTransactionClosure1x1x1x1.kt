/*
 * Callback that shows a blocking dialog after a failed platform transfer, resolving the text
 * through the application context and choosing the DDD-specific string when either game type
 * matches Platform.DDD.gameType.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Platform

internal class NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x1(private val fromGameType: String,
                                           private val toGameType: String,
                                           private val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {

    override fun invoke() {
        // Both directions count, so a transfer from DDD to any platform and one from any platform
        // to DDD both use the DDD text.
        val message = when (Platform.DDD.gameType == fromGameType || Platform.DDD.gameType == toGameType) {
            true -> AppApplication.applicationContext.getString(R.string.platform_trans_fail_for_ddd)
            false -> AppApplication.applicationContext.getString(R.string.platform_trans_fail)
        }

        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), message))
    }
}
