/*
 * Builds the registration follow-up pages: both page getters create a
 * RegisteredAdditionallyFragment, the bind-bank-card check answers false for any fragment, and the
 * upload page getter returns null, which callers must handle.
 */
package net.ku.ku.activity.registeredAdditionally.fragment

import androidx.fragment.app.Fragment
import net.ku.ku.base.BaseFragment

class RegisteredDelegate {

    /**
     * 取得補充說明的頁面
     */
    fun getRegisteredAdditionallyFragment(accountName: String? = null, withdrawalPW: String? = null, isUsePWD: Boolean? = null): BaseFragment {
        // Arguments are forwarded only when isUsePWD is non-null; with it null, accountName and
        // withdrawalPW are dropped and the no-argument instance is built.
        return if (isUsePWD != null) RegisteredAdditionallyFragment.newInstance(accountName, withdrawalPW, isUsePWD)
        else RegisteredAdditionallyFragment.newInstance()
    }

    fun getRegisteredAdditionallyFragment(): BaseFragment {
        return RegisteredAdditionallyFragment.newInstance()
    }

    fun isRegisteredAdditionallyFragment(fragment: Fragment): Boolean {
        return fragment is RegisteredAdditionallyFragment
    }

    /**
     * 取得綁定銀行卡的頁面
     */
    fun getBindBankCardFragment(): BaseFragment {
        return RegisteredAdditionallyFragment.newInstance()
    }

    /**
     * 是否為綁定銀行卡的頁面
     */
    fun isBindBankCardFragment(fragment: Fragment): Boolean {
        return false
    }

    /**
     * 取得上傳身份證圖片的頁面
     */
    fun getUploadIcFragment(): BaseFragment? {
        return null
    }

}
