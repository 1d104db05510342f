/*
 * A no-argument callback that, while the presenter still holds its fragment, reads the fragment's
 * loggedInInfo property and otherwise does nothing.
 */
package net.ku.ku.activity.registeredAdditionally

import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment

/**
 * 手機驗證狀態更新後 重新取得登入資訊
 */
internal class AdditionalPhoneVerificationFragmentPresenterUpdateMemberInfoCellPhoneVerifiedClosure1x1(
    /*presenter*/
    private val presenter: AdditionalPhoneVerificationFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        val fragment: AdditionalPhoneVerificationFragment? = presenter.fragment()
        if (fragment == null) return
        // Only the property read happens here, and its value is discarded.
        fragment.loggedInInfo
    }
}
