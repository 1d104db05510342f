/*
 * Deferred callback that passes the over-limit check's response data and the caller's from value
 * to the fragment's checkProtectCodeCellPhoneOverLimit.
 */
package net.ku.ku.activity.setProtectPassword

import net.ku.ku.data.api.response.CheckProtectCodeCellPhoneOverLimitResp
import net.ku.ku.data.api.response.DataResp

internal class SetProtectPasswordFragmentPresenterCheckProtectCodeCellPhoneOverLimitClosure1x2x1(
    private val presenter: SetProtectPasswordFragmentPresenter,
    private val resp: DataResp<CheckProtectCodeCellPhoneOverLimitResp>,
    private val from: Int
) : () -> Unit {
    override fun invoke() {
        // The safe call skips this entirely when presenter.fragment() returns null.
        presenter.fragment()?.checkProtectCodeCellPhoneOverLimit(resp.data, from)
    }
}
