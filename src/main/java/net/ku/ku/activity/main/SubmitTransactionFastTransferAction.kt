package net.ku.ku.activity.main

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.value.StatusCode

/**
 * submit transaction for fast transfer action
 *
 */
internal class SubmitTransactionFastTransferAction(
    private val resolved: Pair<ErrorResp?, DataResp<PlatformTransferResp>?>,
    private val presenter: MainActivityPresenterKt
) : () -> Unit {
    /**
     * The button is enabled unless the error code is SC1216; no error at all also enables it.
     */
    override fun invoke() {
        presenter.activity()?.changeFastTransferBtnStatus(
            resolved.first == null || StatusCode.getEnum(resolved.first!!.Error.code) != StatusCode.SC1216
        )
    }
}
