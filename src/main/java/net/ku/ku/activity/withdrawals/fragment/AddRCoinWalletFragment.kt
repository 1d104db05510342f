/*
 * Adds an RCoin withdrawal wallet on top of BaseAddWalletFragment, which is given the layout,
 * title, verify usage and question type. Verify-mode, captcha and callback checks go to the RCoin
 * presenter, using the cached account and phone. createWallet checks the address, then creates the
 * RCoin info.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.os.Bundle
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.AddRCoinWalletFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalRCoinInfoReq
import net.ku.ku.data.api.request.VerifyCryptoCurrencyWalletExistReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.VerifyUsage

/**
 * 新增RCoin錢包: what BaseAddWalletFragment asks, without a protocol. Back to the RCoin withdrawal page.
 */
class AddRCoinWalletFragment : BaseAddWalletFragment(R.layout.fragment_add_rcoin_wallet, R.string.withdrawals_add_rcoin_wallet, VerifyUsage.RCoinAddress.value, QuestionTypeID.RCoinAddress.value) {
    /**
     * Built with this fragment so its results come back here.
     */
    private val presenter = AddRCoinWalletFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> = fragmentPresenterDelegates

    /**
     * A parent fragment implements this to swap in the RCoin wallet page.
     */
    interface OnFragmentInteractionListener {
        fun replaceFragment(fragment: BaseFragment)
    }

    /**
     * The cached account ID and cell phone are used; no phone is typed here.
     */
    override fun getVerifyMode(event: Int) = presenter.getVerifyMode(event, KuCache.getInstance().accountID, KuCache.getInstance().cellPhone)

    override fun verifyCaptcha(captcha: String, isConnectCustomerService: Boolean) = presenter.verifyCaptcha(captcha, isConnectCustomerService)

    override fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) =
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(req)

    /**
     * The existence check runs on the address first; the create request travels with it, holding
     * the account, address and captcha code.
     */
    override fun createWallet(address: String, captchaCode: String) = presenter.verifyRCoinWalletExist(
        VerifyCryptoCurrencyWalletExistReq(address),
        CreateMemberWithdrawalRCoinInfoReq(KuCache.getInstance().accountID, address, captchaCode, 0)
    )

    /**
     * Nothing happens if the parent fragment does not implement the listener.
     */
    override fun showWalletPage() {
        (parentFragment as? OnFragmentInteractionListener)?.replaceFragment(RCoinFragment.newInstance())
    }

    companion object {
        /**
         * Starts with empty arguments.
         */
        @JvmStatic
        fun newInstance(): AddRCoinWalletFragment = AddRCoinWalletFragment().apply { arguments = Bundle() }
    }
}
