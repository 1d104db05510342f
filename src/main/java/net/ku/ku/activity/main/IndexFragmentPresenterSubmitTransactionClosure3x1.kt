/*
 * Applies a resolved pair of optional error and data responses to the fast-transfer button: the
 * error's status code picks a branch, and a present data response then sets the button from the
 * flag that branch left.
 */
package net.ku.ku.activity.main

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.value.StatusCode

internal class IndexFragmentPresenterSubmitTransactionClosure3x1(
    private val resolved: Pair<ErrorResp?, DataResp<PlatformTransferResp>?>,
    private val toGameType: String,
    private val presenter: IndexFragmentPresenter
) : Function0<Unit> {

    override fun invoke() {
        // Starts true so only SC1216 keeps the button disabled; if both pair elements are null, no
        // fragment method is called.
        var isBtnClickEnabled = true
        resolved.first?.let { error ->
            when (StatusCode.getEnum(error.error!!.code)) {
                // platform transfer under maintenance
                StatusCode.SC1222 -> {
                    // Marks toGameType as under transfer maintenance in KuCache before the
                    // fragment shows the maintenance message; this branch leaves the button
                    // untouched.
                    KuCache.getInstance().setPlatformTransferMaintainEnableMap(toGameType, true)
                    presenter.fragment()?.showPlatformMaintain(error.error!!.message)
                }
                // keep the fast transfer button disabled
                StatusCode.SC1216 -> {
                    isBtnClickEnabled = false
                    presenter.fragment()?.changeFastTransferBtnStatus(false)
                }
                else -> presenter.fragment()?.changeFastTransferBtnStatus(true)
            }
        }
        // Runs after the error branch, so with both present and code SC1216 the button gets false
        // twice, while any other code yields true.
        resolved.second?.let {
            presenter.fragment()?.changeFastTransferBtnStatus(isBtnClickEnabled)
        }
    }
}
