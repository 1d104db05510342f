/*
 * Runs later as a no-argument action. It passes the stored deposit log, QR code path, image mode,
 * expiry time and border type to the fragment's getQRTimeLimit, along with the Int payload of a
 * DataResp.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp

internal class DepositBankSelectFragmentPresenterGetQRTimeLimitClosure1x2x1(
    private val presenter: DepositBankSelectFragmentPresenterKt,
    private val depositLog: GetMemberDepositLogAccountBookResp,
    private val qrCodeFilePath: String?,
    private val qrCodeImageMode: Int?,
    private val dataResp: DataResp<Int>,
    private val qrCodeExpTime: String?,
    private val showBorderType: Int,
    ) : () -> Unit {

    override fun invoke() {
        val fragment = presenter.fragment()
        // Does nothing when fragment() returns null. dataResp.data is read when invoke runs, not
        // when the action is built.
        fragment?.getQRTimeLimit(
            depositLog,
            qrCodeFilePath,
            qrCodeImageMode,
            dataResp.data,
            qrCodeExpTime,
            showBorderType,
        )
    }
}
