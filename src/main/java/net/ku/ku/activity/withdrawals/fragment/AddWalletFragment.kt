/*
 * Adds a USDT withdrawal wallet on top of BaseAddWalletFragment, with a protocol chosen from the
 * enabled wallet settings. Each protocol change re-runs checkSubmitData. canSubmit also needs a
 * selection, and createWallet sends the chosen protocol with the address and captcha. The first
 * phone-number error switches to customer service; later ones only show a message.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.AddWalletFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalCryptoInfoReq
import net.ku.ku.data.api.request.VerifyCryptoCurrencyWalletExistReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.VerifyUsage

/**
 * 新增USDT錢包: the protocol, then what BaseAddWalletFragment asks. Back to the USDT withdrawal page.
 */
class AddWalletFragment : BaseAddWalletFragment(R.layout.fragment_add_wallet, R.string.withdrawals_add_wallet, VerifyUsage.CryptoWallet.value, QuestionTypeID.CryptoWallet.value) {
    private val presenter = AddWalletFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> = fragmentPresenterDelegates

    /**
     * Filled in onCreateView with one RadioButton per enabled protocol.
     */
    private var rgProtocol: RadioGroup? = null
    /**
     * False until the first phone-number error.
     */
    private var phoneNumIsError = false

    interface OnFragmentInteractionListener {
        fun replaceFragment(fragment: BaseFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base class inflates the layout; the protocol buttons are added to it here.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        rgProtocol = view.findViewById(R.id.rgProtocol)
        // Only the protocols the wallet setting enables (ParamValue 1) can be chosen.
        KuCache.getInstance().getCryptoCurrencyWalletSetting().filter { it.paramValue == 1 }.forEach { setting ->
            rgProtocol?.addView(RadioButton(context).apply { text = setting.paramCName; tag = setting.paramName })
        }
        // Any change of protocol re-runs checkSubmitData, so canSubmit is checked again.
        rgProtocol?.setOnCheckedChangeListener { _, _ -> checkSubmitData() }
        return view
    }

    /**
     * The chosen button's tag holds the protocol's paramName. With nothing checked the id is
     * NO_ID, findViewById returns null, and so does this.
     */
    private fun selectedProtocol(): String? =
        rgProtocol?.findViewById<RadioButton>(rgProtocol?.checkedRadioButtonId ?: View.NO_ID)?.tag as String?

    override fun canSubmit() = selectedProtocol() != null

    override fun getVerifyMode(event: Int) = presenter.getVerifyMode(event)

    override fun verifyCaptcha(captcha: String, isConnectCustomerService: Boolean) = presenter.verifyCaptcha(captcha, isConnectCustomerService)

    override fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) =
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(req)

    /**
     * The currency is fixed to "USDT". The !! throws when no protocol is selected, a case where
     * canSubmit reports false.
     */
    override fun createWallet(address: String, captchaCode: String) = presenter.verifyCryptoCurrencyWalletExist(
        VerifyCryptoCurrencyWalletExistReq(address),
        CreateMemberWithdrawalCryptoInfoReq(KuCache.getInstance().accountID, "USDT", selectedProtocol()!!, address, captchaCode, 0)
    )

    /**
     * Nothing happens if the parent fragment does not implement the listener.
     */
    override fun showWalletPage() {
        (parentFragment as? OnFragmentInteractionListener)?.replaceFragment(UsdtFragment.newInstance())
    }

    fun phoneNumIsError() {
        // The first error switches the send button to customer service; later ones only tell.
        if (phoneNumIsError) {
            KuDialogHelper.showAndBlock(DialogMessage(R.string.register_phone_number_error_d))
        } else {
            phoneNumIsError = true
            connectCustomerService()
        }
    }

    companion object {
        /**
         * Starts with empty arguments.
         */
        @JvmStatic
        fun newInstance(): AddWalletFragment = AddWalletFragment().apply { arguments = Bundle() }
    }
}
