/*
 * Handles the result pair of a file upload. An error response goes to KuHelper.onApiStatusCode. A
 * data response either shows a blocking dialog with the first entry's error message or reports
 * success to the fragment.
 */
package net.ku.ku.activity.deposit.dialogFragment

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.UploadFilesResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

/**
 * 上傳檔案回傳結果
 */
internal class RebatePollingDialogFragmentPresenterUploadDetailsClosure1x1(
    private val pair: Pair<ErrorResp?, DataResp<List<UploadFilesResp>>?>,
    private val presenter: RebatePollingDialogFragmentPresenter
) : () -> Unit {

    override fun invoke() {
        // 錯誤訊息
        pair.first?.let {
            KuHelper.onApiStatusCode(it, presenter.fragment()) { errorResp ->
                val statusCode = StatusCode.getEnum(errorResp.error.code)
                // This check is true only for SC2001 or SC2005. What onApiStatusCode does with the
                // answer is decided inside that method.
                statusCode == StatusCode.SC2001 || statusCode == StatusCode.SC2005
            }
        }
        // 成功訊息
        pair.second?.let { resp ->
            if (resp.data[0].error != null) {
                // Only the first uploaded entry's error decides the outcome. Later entries are not
                // inspected.
                KuDialogHelper.showAndBlock(
                    DialogMessage(resp.data[0].error.message)
                )
            } else {
                presenter.fragment()?.uploadDetailsSuccess()
            }
        }
    }
}
