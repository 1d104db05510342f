/*
 * Hosts the withdrawal screen as a container that swaps child pages (account-book, rebate, USDT,
 * RCoin, add-wallet, add-card and service pages) into the flWithdrawals frame and forwards the
 * children's callbacks to the host activity. Most page switches go through replaceFragment, which
 * first filters the request with checkIsTheFragmentCanChange against the open/closed flags in
 * KuCache and falls back to getStartPage, then picks animations, restyles the tab strip via setTab
 * and records currentFragment. currentFragment is the shared state that reload, onBackPressed,
 * isSubFragment and the wallet-empty dialog read to choose the next page. When no withdrawal
 * method is open, no page is chosen and a blocking dialog pops this fragment once confirmed. The
 * host activity must implement OnFragmentInteractionListener, which onAttach enforces.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.BaseWithdrawalsFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Constant

/**
 * Implements each child page's listener interface so any child can ask this container to switch
 * pages, reload or reach the host activity through the same object.
 */
class BaseWithdrawalsFragmentKt :
    BaseFragment(),
    LocateProvider.OnFragmentInteractionListener,
    WithdrawalsFragmentKt.OnFragmentInteractionListener,
    WithdrawalsRebateFragmentKt.OnFragmentInteractionListener,
    WithdrawalsToServiceViFragment.OnFragmentInteractionListener,
    UsdtFragment.OnFragmentInteractionListener,
    RCoinFragment.OnFragmentInteractionListener,
    AddWalletFragment.OnFragmentInteractionListener,
    AddRCoinWalletFragment.OnFragmentInteractionListener {
    private val presenter = BaseWithdrawalsFragmentPresenter(this)

    /**
     * The presenter is wrapped once at construction, and the same delegate object is handed out on
     * every call of getFragmentPresenterDelegates.
     */
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    /**
     * View references stay null until onCreateView; setTab uses safe calls, so it does nothing to
     * them before the view exists.
     */
    private var llTabs: View? = null
    private var llTabsBg: View? = null
    private var vSpace: Space? = null
    private var vLine: View? = null
    private var tvBankCard: AppCompatTextView? = null
    private var vBankCard: View? = null
    private var tvRebate: AppCompatTextView? = null
    private var vRebate: View? = null
    private var tvUsdt: AppCompatTextView? = null
    private var vUsdt: View? = null
    private var tvRCoin: AppCompatTextView? = null
    private var vRCoin: View? = null

    /**
     * The page last committed into flWithdrawals; null when no withdrawal method was allowed and
     * an empty Fragment was shown instead.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * Kept in a field so onDestroyView can dismiss the wallet-empty dialog if it is still showing.
     */
    private var walletIsNullDialog: SimpleMessageDialog? = null

    /**
     * Set in onAttach and cleared in onDetach; while it is null every forwarding method below does
     * nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Contract the host activity must fulfil; the child callbacks handled here are passed on to
     * it.
     */
    interface OnFragmentInteractionListener {
        fun updateFooterBar(resp: GetCompetenceAppConfigResp?)
        fun hideContentDialogAndClear()
        fun showContentDialogWithView(view: View)
        fun whichRegisteredFragment(index: String): BaseFragment?
        fun getMemberBalanceInfo()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_base_withdrawals, container, false)
        llTabs = view.findViewById(R.id.llTabs)
        llTabsBg = view.findViewById(R.id.llTabsBg)

        vSpace = view.findViewById(R.id.vSpace)
        vLine = view.findViewById(R.id.vLine)

        tvBankCard = view.findViewById(R.id.tvBankCard)
        vBankCard = view.findViewById(R.id.vBankCard)
        // The bank-card tab always asks for the account-book page with false; replaceFragment may
        // still redirect it to the start page if account-book withdrawals are closed.
        vBankCard?.setOnClickListener {
            replaceFragment(WithdrawalsFragmentKt.newInstance(false))
        }

        tvRebate = view.findViewById(R.id.tvRebate)
        vRebate = view.findViewById(R.id.vRebate)
        vRebate?.setOnClickListener {
            replaceFragment(WithdrawalsRebateFragmentKt.newInstance())
        }

        tvUsdt = view.findViewById(R.id.tvUsdt)
        vUsdt = view.findViewById(R.id.vUsdt)
        vUsdt?.setOnClickListener {
            // When crypto withdrawals are closed the USDT tab requests the account-book page
            // instead, which replaceFragment's gate can redirect again.
            if (!KuCache.getInstance().isCryptocurrencyWithdrawalsOpen) {
                replaceFragment(WithdrawalsFragmentKt.newInstance(true))
            } else {
                replaceFragment(UsdtFragment.newInstance(true))
            }
        }

        tvRCoin = view.findViewById(R.id.tvRCoin)
        vRCoin = view.findViewById(R.id.vRCoin)
        vRCoin?.setOnClickListener {
            // Three outcomes: RCoin closed gives the account-book page, RCoin open with no RCoin
            // wallet gives the add-wallet page plus the wallet-empty dialog, otherwise the RCoin
            // page.
            if (!KuCache.getInstance().isRCoinWithdrawalsOpen) {
                replaceFragment(WithdrawalsFragmentKt.newInstance(true))
            } else {
                if (KuCache.getInstance().withdrawalRCoinWallet.isEmpty()) {
                    // The dialog is shown first and the add page is committed right after, so by
                    // the time the dialog's listener runs currentFragment is already
                    // AddRCoinWalletFragment and the listener does not replace it a second time.
                    checkWalletIsNullOrNot(ADD_WALLET_FROM_WITHDRAWALS_RCOIN)
                    replaceFragment(AddRCoinWalletFragment.newInstance())
                } else {
                    replaceFragment(RCoinFragment.newInstance(true))
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The loading dialog is shown before the first child page is chosen and committed.
        KuDialogHelper.showLoadingDialog()
        // The start page is committed and the tabs styled only when getStartPage returns a page;
        // otherwise the blocking dialog branch runs and currentFragment is left null.
        currentFragment = getStartPage()?.also { currentFragment ->
            try {
                // commit throws IllegalStateException once the state has been saved, so the same
                // transaction is retried with commitAllowingStateLoss, which can be dropped if the
                // activity is later restored.
                childFragmentManager.beginTransaction()
                    .replace(R.id.flWithdrawals, currentFragment)
                    .commit()
            } catch (e: IllegalStateException) {
                Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e)
                childFragmentManager.beginTransaction()
                    .replace(R.id.flWithdrawals, currentFragment)
                    .commitAllowingStateLoss()
            }
            setTab(currentFragment)
        } ?: kotlin.run {
            // The dialog cannot be cancelled by back or an outside touch, so its listener, which
            // pops this fragment, is the only way out.
            KuDialogHelper.showAndBlock(DialogMessage(R.string.main_withdrawal_tip_message)) {
                SimpleMessageDialog(it)
                    .apply {
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        setListener {
                            this@BaseWithdrawalsFragmentKt.popFragmentWithList()
                        }
                    }
            }
            // Returning null from run makes currentFragment null, which reload and onBackPressed
            // treat as having no page.
            null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast on attach, so every forward through mListener can assume the host implements
        // the interface.
        mListener = if (context is OnFragmentInteractionListener) {
            context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onDestroyView() {
        // Dismissed before the view is torn down so the dialog does not outlive the screen and
        // leak its window.
        walletIsNullDialog?.dismiss()
        super.onDestroyView()
    }

    /**
     * Tells onBackPressed whether back should return to the account-book page; service pages
     * always count, USDT and RCoin pages only under extra conditions.
     */
    private fun isSubFragment(): Boolean {
        return when {
            currentFragment is WithdrawalsToServiceViFragment || currentFragment is WithdrawalsToServiceThFragment || currentFragment is WithdrawalsToServiceIdFragment -> true
            // A USDT page counts only when cryptocurrencyWithdrawalStatus is 1, and then the
            // result is whatever getDepositIsOpen(10, 1, 2) returns; any other status falls
            // through to false.
            currentFragment is UsdtFragment && KuCache.getInstance().competenceAppConfigResp.cryptocurrencyWithdrawalStatus == 1 -> KuCache.getInstance().getDepositIsOpen(10, 1, 2) // usdt
            currentFragment is RCoinFragment && KuCache.getInstance().competenceAppConfigResp.revainWithdrawalStatus == 1 -> KuCache.getInstance().getDepositIsOpen(10, 2, 2) // RCoin
            else -> false
        }
    }

    /**
     * Recreates the current page as a fresh instance of the same type and commits it over the old
     * one.
     */
    fun reload() {
        // With currentFragment null, null == false is false, so reload still runs and ends up on
        // the account-book page via the else branch.
        if (currentFragment?.isVisible == false) {
            return
        }
        Constant.LOGGER.debug("reload: {}", currentFragment?.javaClass?.simpleName)
        val fragment = when (currentFragment) {
            is WithdrawalsFragmentKt -> {
                WithdrawalsFragmentKt.newInstance(true)
            }
            is WithdrawalsToServiceThFragment -> {
                WithdrawalsToServiceThFragment.newInstance(
                    R.string.main_action_bar_withdrawal
                )
            }
            is WithdrawalsToServiceViFragment -> {
                WithdrawalsToServiceViFragment.newInstance(
                        R.string.main_action_bar_withdrawal
                )
            }
            is WithdrawalsToServiceIdFragment -> {
                WithdrawalsToServiceIdFragment.newInstance(
                        R.string.main_action_bar_withdrawal
                )
            }
            is UsdtFragment -> {
                // A USDT page reloads as itself only while crypto withdrawals are open; otherwise
                // the account-book page takes its place.
                if(KuCache.getInstance().isCryptocurrencyWithdrawalsOpen){
                    UsdtFragment.newInstance()
                } else {
                    WithdrawalsFragmentKt.newInstance(true)
                }
            }
            is RCoinFragment -> {
                if(KuCache.getInstance().isRCoinWithdrawalsOpen){
                    RCoinFragment.newInstance()
                } else {
                    WithdrawalsFragmentKt.newInstance(true)
                }
            }
            is AddWalletFragment -> {
                AddWalletFragment.newInstance()
            }
            is AddRCoinWalletFragment -> {
                AddRCoinWalletFragment.newInstance()
            }
            else -> {
                when { //額度調整
                    // Add-card pages are rebuilt with getAddCreditCardFragment(0); 0 is the value
                    // of ADD_CREDIT_FROM_WITHDRAWALS.
                    LocateProvider.addCardDelegate.isAddCreditCardFragment(currentFragment) -> {
                        LocateProvider.addCardDelegate.getAddCreditCardFragment(0)
                    }
                    else -> {
                        WithdrawalsFragmentKt.newInstance(true)
                    }
                }
            }
        }
        // Same commit fallback as elsewhere, and any other exception is logged and swallowed.
        try {
            childFragmentManager.beginTransaction()
                .replace(R.id.flWithdrawals, fragment)
                .commit()
        } catch (e: IllegalStateException) {
            Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e)
            childFragmentManager.beginTransaction()
                .replace(R.id.flWithdrawals, fragment)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            Constant.LOGGER.debug("Fragment reload Exception. ", e)
        }
        // setTab and currentFragment are updated after the try whichever branch ran.
        setTab(fragment)
        currentFragment = fragment
        // Each page switch stores its time in ClickUtil, the same as replaceFragment does.
        ClickUtil.setLastFragmentChangeTime(System.currentTimeMillis())
    }

    override fun doReload() {
        reload()
    }

    /**
     * Returns true when back was consumed by switching pages here; false leaves back handling to
     * the caller.
     */
    override fun onBackPressed(): Boolean {
        when {
            isSubFragment() -> {
                replaceFragment(WithdrawalsFragmentKt.newInstance(false))
                return true
            }
            LocateProvider.addCardDelegate.isAddCreditCardFragment(currentFragment) -> { // 額度調整
                // getFrom 0 matches ADD_CREDIT_FROM_WITHDRAWALS and 3 matches
                // ADD_CREDIT_FROM_WITHDRAWALS_REBATE; for any other value nothing is replaced but
                // true is still returned.
                when (LocateProvider.addCardDelegate.getFrom(currentFragment)) {
                    0 -> {
                        // With no withdrawal bank info cached there is no account-book page to
                        // return to, so back leaves for home.
                        if (KuCache.getInstance().getWithdrawalBankInfoList().isEmpty()) {
                            goHome()
                        } else {
                            replaceFragment(WithdrawalsFragmentKt.newInstance(false))
                        }
                    }
                    3 -> {
                        replaceFragment(WithdrawalsRebateFragmentKt.newInstance())
                    }
                }
                return true
            }
            // Leaving an add-wallet page returns to its currency page; replaceFragment then
            // applies no animation for this pair.
            currentFragment is AddWalletFragment -> {
                replaceFragment(UsdtFragment.newInstance())
                return true
            }
            currentFragment is AddRCoinWalletFragment -> {
                replaceFragment(RCoinFragment.newInstance())
                return true
            }
        }
        return false
    }

    /**
     * Uses Class.isInstance, so subclasses match too; false whenever currentFragment is null.
     */
    private fun checkCurrentFragment(fragment: Class<*>): Boolean {
        return if (currentFragment != null && fragment.isInstance(currentFragment)) {
            true
        } else {
            false
        }
    }

    /**
     * Shows the wallet-empty dialog only when the wallet list chosen by from has no entries.
     */
    override fun checkWalletIsNullOrNot(from: Int) {
        // Only from == ADD_WALLET_FROM_WITHDRAWALS_RCOIN (5) reads the RCoin wallets; any other
        // value reads the crypto wallet list.
        val walletSize = if (from == ADD_WALLET_FROM_WITHDRAWALS_RCOIN) KuCache.getInstance().withdrawalRCoinWallet.size else KuCache.getInstance().getWithdrawalCryptoWallet().size
        if (walletSize == 0) {
            // Without a context, for example once detached, no dialog is shown.
            context?.let { context ->
                walletIsNullDialog = SimpleMessageDialog(context).apply {
                    // On confirm the add-wallet page is opened only if it is not already current
                    // and the matching page's isCTGWallet flag is set.
                    setListener {
                        if (from == ADD_WALLET_FROM_WITHDRAWALS_RCOIN) {
                            if (currentFragment !is AddRCoinWalletFragment && RCoinFragment.isCTGWallet) {
                                replaceFragment(AddRCoinWalletFragment.newInstance())
                            }
                        } else {
                            if (currentFragment !is AddWalletFragment && UsdtFragment.isCTGWallet) {
                                replaceFragment(AddWalletFragment.newInstance())
                            }
                        }
                    }
                }
                walletIsNullDialog?.apply {
                    setDialogValue(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_wallet_is_null), true)
                    show()
                }
            }
        }
    }

    /**
     * Every switch passes through the availability gate first; a rejected request with no start
     * page ends in the blocking dialog and an empty frame.
     */
    override fun replaceFragment(fragment: BaseFragment) {
        val fragmentAfterCheck = checkIsTheFragmentCanChange(fragment) ?: kotlin.run {
            KuDialogHelper.showAndBlock(DialogMessage(R.string.main_withdrawal_tip_message)) {
                SimpleMessageDialog(it)
                    .apply {
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        setListener {
                            this@BaseWithdrawalsFragmentKt.popFragmentWithList()
                        }
                    }
            }
            null
        }
        val fragmentEnterAnimation: Int
        val fragmentExitAnimation: Int

        // Example: moving from AddWalletFragment to UsdtFragment gives 0 and 0 (no animation);
        // moving to AddWalletFragment slides in from the right; anything else, such as rebate to
        // USDT, slides in from the left.
        when {
            // no animation when coming back from an add-wallet or add-card page
            (fragmentAfterCheck is UsdtFragment && currentFragment is AddWalletFragment) || (fragmentAfterCheck is RCoinFragment && checkCurrentFragment(AddRCoinWalletFragment::class.java)) || (fragmentAfterCheck is WithdrawalsFragmentKt && LocateProvider.addCardDelegate.isAddCreditCardFragment(
                    currentFragment
                )
            ) -> {
                fragmentEnterAnimation = 0
                fragmentExitAnimation = 0
            }
            LocateProvider.addCardDelegate.isAddCreditCardFragment(fragmentAfterCheck) || fragmentAfterCheck is AddWalletFragment -> {
                fragmentEnterAnimation = R.anim.slide_in_right
                fragmentExitAnimation = R.anim.slide_out_left
            }
            else -> {
                fragmentEnterAnimation = R.anim.slide_in_left
                fragmentExitAnimation = R.anim.slide_out_right
            }
        }

        // Tabs are restyled only for a real page; the null case leaves them as they were.
        if (fragmentAfterCheck != null) {
            setTab(fragmentAfterCheck)
        }

        try {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    fragmentEnterAnimation,
                    fragmentExitAnimation
                )
                .replace(R.id.flWithdrawals, fragmentAfterCheck ?: Fragment())
                .commit()
        } catch (e: IllegalStateException) {
            Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e)
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    fragmentEnterAnimation,
                    fragmentExitAnimation
                )
                .replace(R.id.flWithdrawals, fragmentAfterCheck ?: Fragment())
                .commitAllowingStateLoss()
        }

        // May become null here, after which reload falls back to the account-book page and
        // onBackPressed returns false.
        this.currentFragment = fragmentAfterCheck
        ClickUtil.setLastFragmentChangeTime(System.currentTimeMillis())
    }

    override fun goDepositExampleActivity() {
        // Only a MainActivityKt host can open the example page; it receives a bundle holding the
        // page path under "url" and an empty list.
        if (activity is MainActivityKt) {
            val bundle = Bundle().apply {
                putString ("url", "/Mobile/Home/WithdrawalNHDTExample")
            }
            (activity as? MainActivityKt)?.goDepositExampleActivity(bundle, ArrayList())
        }
    }

    /**
     * Pure forwards from child pages to the host; each is a no-op while detached.
     */
    override fun updateFooterBar(resp: GetCompetenceAppConfigResp) {
        mListener?.updateFooterBar(resp)
    }

    override fun hideContentDialogAndClear() {
        mListener?.hideContentDialogAndClear()
    }

    override fun whichRegisteredFragment(index: String): BaseFragment? {
        return mListener?.whichRegisteredFragment(index)
    }

    /**
     * Child pages call getMemberBalance, which the host exposes as getMemberBalanceInfo.
     */
    override fun getMemberBalance() {
        mListener?.getMemberBalanceInfo()
    }

    override fun showContentDialogWithView(view: View) {
        // Only a visible container forwards the request, so a hidden one never makes the host show
        // a dialog.
        if (isVisible) {
            mListener?.showContentDialogWithView(view)
        }
    }

    /**
     * Returns the requested page if its withdrawal method is open, otherwise the start page, which
     * may be null; e.g. asking for UsdtFragment with crypto closed but account-book open yields a
     * new account-book page.
     */
    private fun checkIsTheFragmentCanChange(fragment: BaseFragment): BaseFragment? {
        return when (fragment) {
            is UsdtFragment -> {
                if (KuCache.getInstance().isCryptocurrencyWithdrawalsOpen) {
                    fragment
                } else {
                    getStartPage()
                }
            }
            is WithdrawalsRebateFragmentKt -> {
                // Rebate needs all three: reward withdrawals open, isWithdrawal_P set, and at
                // least one level setting with withdrawalType 5; the same test appears in
                // getStartPage.
                if (KuCache.getInstance().isRewardWithdrawalsOpen &&
                    KuCache.getInstance().competenceAppConfigResp.isWithdrawal_P &&
                    KuCache.getInstance().memberGlobalWithdrawalLevelSettingList.any {
                        it.withdrawalType == 5
                    }
                ) {
                    fragment
                } else {
                    getStartPage()
                }
            }
            is WithdrawalsFragmentKt -> {
               if (!KuCache.getInstance().isAccountBookWithdrawalsOpen) {
                    getStartPage()
                } else {
                    fragment
                }
            }
            else -> {
                fragment
            }
        }
    }

    /**
     * Picks the first open method in fixed priority: account-book, then rebate, then USDT, then
     * RCoin; null if none is open.
     */
    private fun getStartPage(): BaseFragment? {
        val competenceAppConfigResp = KuCache.getInstance().competenceAppConfigResp
        return when {
            KuCache.getInstance().isAccountBookWithdrawalsOpen -> {
                WithdrawalsFragmentKt.newInstance(true)
            }
            KuCache.getInstance().isRewardWithdrawalsOpen &&
                    KuCache.getInstance().competenceAppConfigResp.isWithdrawal_P &&
                    KuCache.getInstance().memberGlobalWithdrawalLevelSettingList.any {
                        it.withdrawalType == 5
                    } -> {
                WithdrawalsRebateFragmentKt.newInstance()
            }
            KuCache.getInstance().isCryptocurrencyWithdrawalsOpen -> {
                UsdtFragment.newInstance()
            }
            // RCoin additionally needs getDepositIsOpen(10, 2, 2) to be true before it can be the
            // start page.
            KuCache.getInstance().isRCoinWithdrawalsOpen && KuCache.getInstance().getDepositIsOpen(10, 2, 2) -> {
                RCoinFragment.newInstance()
            }
            else -> {
                // The values that decide the outcome are logged so an empty withdrawal screen can
                // be diagnosed.
                Constant.LOGGER.debug("BaseWithdrawalsFragmentKt getStartPage is null: hasCompetenceAppConfig= {}, " +
                        "accountBookWithdrawalStatus= {}, isUsdtOpen= {}",
                    KuCache.getInstance().checkHasCompetenceAppConfig(),
                    competenceAppConfigResp.accountBookWithdrawalStatus,
                    KuCache.getInstance().isCryptocurrencyWithdrawalsOpen,
                )
                // The action bar title is still set so the screen is labelled while the blocking
                // dialog shows.
                baseListener?.updateActionBar(R.string.main_action_bar_withdrawal)
                null
            }
        }
    }

    /**
     * Hides the tab strip and highlights the tab matching the given page; for add or service pages
     * no branch matches and tab colours stay as they were.
     */
    private fun setTab(fragment: BaseFragment) {
        val isAccountBookFragment = fragment is WithdrawalsFragmentKt
        val isRebateFragment = fragment is WithdrawalsRebateFragmentKt
        val isUsdtFragment = fragment is UsdtFragment
        val isRCoinFragment = fragment is RCoinFragment

        val isAccountBookWithdrawalsOpen = KuCache.getInstance().isAccountBookWithdrawalsOpen
        // Each tab button and label is set to GONE regardless of the open flags read alongside it.
        vBankCard?.visibility = View.GONE
        tvBankCard?.visibility = View.GONE

        val isRewardWithdrawalsOpen = KuCache.getInstance().isRewardWithdrawalsOpen
        vRebate?.visibility = View.GONE
        tvRebate?.visibility = View.GONE

        val isCryptocurrencyWithdrawalsOpen = KuCache.getInstance().isCryptocurrencyWithdrawalsOpen
        vUsdt?.visibility = View.GONE
        tvUsdt?.visibility = View.GONE

        val isRCoinWithdrawalsOpen = KuCache.getInstance().isRCoinWithdrawalsOpen
        vRCoin?.visibility = View.GONE
        tvRCoin?.visibility = View.GONE

        // With all four tabs just set to GONE the count is 0, so selectedBgId is 0, which
        // setBackgroundResource treats as removing the background.
        val visibilityCount = listOf(vBankCard, vRebate, vUsdt, vRCoin).count { it?.visibility == View.VISIBLE }
        val showDefaultSelectedBg = (visibilityCount > 1)
        val defaultSelectedBgId = R.drawable.btn_about_type_selected
        val selectedBgId = if (showDefaultSelectedBg) defaultSelectedBgId else 0
        val unSelectedBgId = R.drawable.btn_about_type_unselected
        val selectedTextColorId = R.color.color_648FB2
        val unselectedTextColorId = R.color.colorBlack

        // The chosen tab gets selectedBgId and the highlight colour; the other three get the
        // unselected drawable and black text.
        when {
            isAccountBookFragment -> {
                vBankCard?.setBackgroundResource(selectedBgId)
                tvBankCard?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, selectedTextColorId))
                vRebate?.setBackgroundResource(unSelectedBgId)
                tvRebate?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
                vUsdt?.setBackgroundResource(unSelectedBgId)
                tvUsdt?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
                vRCoin?.setBackgroundResource(unSelectedBgId)
                tvRCoin?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
            }
            isRebateFragment -> {
                vRebate?.setBackgroundResource(selectedBgId)
                tvRebate?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, selectedTextColorId))
                vBankCard?.setBackgroundResource(unSelectedBgId)
                tvBankCard?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
                vUsdt?.setBackgroundResource(unSelectedBgId)
                tvUsdt?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
                vRCoin?.setBackgroundResource(unSelectedBgId)
                tvRCoin?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
            }
            isUsdtFragment -> {
                vUsdt?.setBackgroundResource(selectedBgId)
                tvUsdt?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, selectedTextColorId))
                vBankCard?.setBackgroundResource(unSelectedBgId)
                tvBankCard?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
                vRebate?.setBackgroundResource(unSelectedBgId)
                tvRebate?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
                vRCoin?.setBackgroundResource(unSelectedBgId)
                tvRCoin?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
            }
            isRCoinFragment -> {
                vRCoin?.setBackgroundResource(selectedBgId)
                tvRCoin?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, selectedTextColorId))
                vBankCard?.setBackgroundResource(unSelectedBgId)
                tvBankCard?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
                vRebate?.setBackgroundResource(unSelectedBgId)
                tvRebate?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
                vUsdt?.setBackgroundResource(unSelectedBgId)
                tvUsdt?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, unselectedTextColorId))
            }
        }

        val addCardFragment = LocateProvider.addCardDelegate.isAddCreditCardFragment(fragment)
        val isAddWalletFragment = fragment is AddWalletFragment
        val isAddRCoinWalletFragment = fragment is AddRCoinWalletFragment
        // vSpace is given full width and a height converted from 0 dp, so it takes no vertical
        // room.
        vSpace?.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                AppApplication.convertDpToPixel(
                        AppApplication.applicationContext,
                        0
                )
        )
        // The whole tab strip, its background and divider are hidden for every page.
        llTabs?.visibility = View.GONE
        llTabsBg?.visibility = View.GONE
        vLine?.visibility = View.GONE
    }

    companion object {
        /**
         * Codes for where an add-card or add-wallet flow was entered from; onBackPressed compares
         * against 0 and 3, checkWalletIsNullOrNot against 5.
         */
        const val ADD_CREDIT_FROM_WITHDRAWALS = 0
        const val ADD_CREDIT_FROM_DEPOSIT = 1
        const val ADD_CREDIT_FROM_DEPOSIT_LIST = 2
        const val ADD_CREDIT_FROM_WITHDRAWALS_REBATE = 3
        const val ADD_WALLET_FROM_WITHDRAWALS_USDT = 4
        const val ADD_WALLET_FROM_WITHDRAWALS_RCOIN = 5

        /**
         * Attaches an empty arguments bundle, so getArguments is non-null for the new fragment.
         */
        fun newInstance(): BaseWithdrawalsFragmentKt {
            val fragment = BaseWithdrawalsFragmentKt()
            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }
}
