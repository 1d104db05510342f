/*
 * Reacts to an upload result delivered as an error/data pair. The two halves are checked
 * independently, so both branches run if both are set. Errors go through KuHelper.onApiStatusCode,
 * and a non-empty data list decides between an error dialog and success.
 */
package net.ku.ku.activity.member.trade

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.UploadFilesResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class TradeFragmentPresenterUploadDetailsClosure1x1(private val pair: Pair<ErrorResp?, DataResp<List<UploadFilesResp>>?>, private val presenter: TradeFragmentPresenter) : () -> Unit {

    override fun invoke() {

        pair.first?.let { first ->
            KuHelper.onApiStatusCode(first, presenter.fragment()) {
                // The handler answers true only for SC2001 and SC2005, after calling resetView;
                // every other code answers false.
                when (StatusCode.getEnum(first.error.code)) {
                    StatusCode.SC2001, StatusCode.SC2005 -> {
                        presenter.fragment()?.resetView()
                        return@onApiStatusCode true
                    }
                    else -> return@onApiStatusCode false
                }
            }
        }

        pair.second?.let {
            if (it.data.size > 0) {
                // Only the first entry is read, so with entries [no error, error] the fragment
                // still gets uploadDetailsSuccess.
                if (it.data[0].error != null) {
                    KuDialogHelper.showAndBlock(DialogMessage(it.data[0].error.message))
                } else {
                    presenter.fragment()?.uploadDetailsSuccess()
                }
            }
        }

    }
}
