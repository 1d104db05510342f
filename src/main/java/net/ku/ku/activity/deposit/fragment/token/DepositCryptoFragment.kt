/*
 * Hosts two crypto deposit options, Usdt and RCoin, and shows the chosen one in a child container.
 * `initView` reads each option's cached `DepositTypeValue`. Status 0 hides the option; status 2
 * shows its maintain overlay, and the overlay's time text appears only when
 * `createTimeForMaintain` is non-empty. After the activity is created, a queued task starts the
 * presenter and then either auto-selects an option or pops this fragment. `onDestroyView` removes
 * that queued task using the same class key. A selection restyles both buttons through `updateUI`
 * and swaps the child fragment in `flMain`.
 */
package net.ku.ku.activity.deposit.fragment.token

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlin.jvm.JvmStatic
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseDepositFragment
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.value.Constant

/**
 * A simple [Fragment] subclass.
 * Use the [DepositCryptoFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

private const val ARG_PARAM1 = "param1"
/**
 * These bundle keys are shared by `newInstance` and `onCreate`. Both must use the same key for a
 * parameter to round-trip.
 */
private const val ARG_PARAM2 = "param2"

@Suppress("DEPRECATION")
class DepositCryptoFragment : BaseDepositFragment(), View.OnClickListener {

    private val presenter: DepositCryptoFragmentPresenter = DepositCryptoFragmentPresenter(this)
    /**
     * The array is built once, when the fragment is constructed, and the same instance is returned
     * on every call.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    /**
     * These are the keys passed to `KuCache.getDepositTypeValue` to look up each option's cached
     * deposit settings.
     */
    private val CRYPTOCURRENCY = 17
    private val RCOIN = 19

    /**
     * Filled from the arguments bundle in `onCreate`. They stay null when the fragment was created
     * without arguments.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null

    private var llUsdt: LinearLayout? = null
    private var tvUsdt: AppCompatTextView? = null
    private var rlUsdtLayout: RelativeLayout? = null

    private var llRCoin: LinearLayout? = null
    private var tvRCoin: AppCompatTextView? = null
    private var rlRCoinLayout: RelativeLayout? = null
    private var rlUsdtMaintain: RelativeLayout? = null
    private var tvUsdtMaintain: AppCompatTextView? = null
    private var rlRCoinMaintain: RelativeLayout? = null
    private var tvRCoinMaintain: AppCompatTextView? = null


    private var flMain: FrameLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_deposit_crypto, container, false)
        initView(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The task is queued with `javaClass` as its key. `onDestroyView` removes it using that
        // same key.
        KuAppStateUtilKt.getInstance().addQueue(Runnable {
            presenter.start()
            // Auto-selection happens only when the cached status is 1. `callOnClick` goes through
            // `onClick` exactly as a real tap would.
            if (llUsdt != null && llUsdt!!.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(CRYPTOCURRENCY).status == 1) {
                llUsdt!!.callOnClick()
            } else if (llUsdt != null && llUsdt!!.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(RCOIN).status == 1) {
                llRCoin?.callOnClick()
            } else {
                // When no branch qualifies, the fragment removes itself through the listener
                // instead of leaving `flMain` empty.
                fragmentListener.popFragmentWithList()
            }
        }, javaClass, "onActivityCreated")
    }

    override fun onResume() {
        super.onResume()
        if (baseListener != null) {
            baseListener?.updateActionBar(R.string.deposit_token)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any queued work keyed by this class once the view is gone.
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
    }

    /**
     * Views are bound and listeners attached before the cached status is applied. A status other
     * than 0 or 2 leaves the layout at its inflated visibility. For example, status 2 with an
     * empty `createTimeForMaintain` shows the maintain overlay but sets its time text to GONE.
     */
    private fun initView(view: View) {
        llUsdt = view.findViewById(R.id.llUsdt)
        tvUsdt = view.findViewById(R.id.tvUsdt)
        rlUsdtLayout = view.findViewById(R.id.rlUsdtLayout)
        rlUsdtMaintain = view.findViewById(R.id.rlUsdtMaintain)
        tvUsdtMaintain = view.findViewById(R.id.tvUsdtMaintain)

        llRCoin = view.findViewById(R.id.llRCoin)
        tvRCoin = view.findViewById(R.id.tvRCoin)
        rlRCoinLayout = view.findViewById(R.id.rlRCoinLayout)
        rlRCoinMaintain = view.findViewById(R.id.rlRCoinMaintain)
        tvRCoinMaintain = view.findViewById(R.id.tvRCoinMaintain)
        flMain = view.findViewById(R.id.flMain)
        llUsdt?.setOnClickListener(this)
        rlUsdtMaintain?.setOnClickListener(this)
        llRCoin?.setOnClickListener(this)
        rlRCoinMaintain?.setOnClickListener(this)
        val UsdtTypeValue = KuCache.getInstance().getDepositTypeValue(CRYPTOCURRENCY)
        val RCoinTypeValue = KuCache.getInstance().getDepositTypeValue(RCOIN)
        if (UsdtTypeValue.status == 0) {
            rlUsdtLayout?.setVisibility(View.GONE)
        } else if (UsdtTypeValue.status == 2) {
            rlUsdtMaintain?.setVisibility(View.VISIBLE)
            val createTimeForMaintain: String = UsdtTypeValue.createTimeForMaintain
            tvUsdtMaintain?.setVisibility(if (createTimeForMaintain.isEmpty()) View.GONE else View.VISIBLE)
        }
        if (RCoinTypeValue.status == 0) {
            rlRCoinLayout?.setVisibility(View.GONE)
        } else if (RCoinTypeValue.status == 2) {
            rlRCoinMaintain?.setVisibility(View.VISIBLE)
            val createTimeForMaintain: String = RCoinTypeValue.createTimeForMaintain
            tvRCoinMaintain?.setVisibility(if (createTimeForMaintain.isEmpty()) View.GONE else View.VISIBLE)
        }
    }

    /**
     * First resets both options to the unselected look: the option background, alpha 0.6 on the
     * first child, and grey text. Then it highlights the given pair. The reset must come first, or
     * it would overwrite the highlight. Passing nulls just clears the selection.
     */
    private fun updateUI(ll: LinearLayout?, tv: AppCompatTextView?) {
        llUsdt?.setBackgroundResource(R.drawable.btn_deposit_option_background)
        llUsdt?.getChildAt(0)?.setAlpha(0.6f)
        tvUsdt?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_898989))
        llRCoin?.setBackgroundResource(R.drawable.btn_deposit_option_background)
        llRCoin?.getChildAt(0)?.setAlpha(0.6f)
        tvRCoin?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_898989))
        ll?.setBackgroundResource(R.drawable.btn_deposit_selected_background)
        ll?.getChildAt(0)?.setAlpha(1f)
        tv?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7))
    }

    /**
     * `commit` throws `IllegalStateException` once the host has saved its state. The retry uses
     * `commitAllowingStateLoss`, which applies the swap but can lose it if that saved state is
     * later restored.
     */
    private fun replaceFragment(fragment: Fragment) {
        try {
            childFragmentManager.beginTransaction()
                    .replace(R.id.flMain, fragment)
                    .commit()
        } catch (e: IllegalStateException) {
            Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e)
            childFragmentManager.beginTransaction()
                    .replace(R.id.flMain, fragment)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Each option tap builds a new child fragment from the current cached value. Tapping the
     * selected option again replaces the child with a fresh instance.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.llUsdt -> {
                updateUI(llUsdt, tvUsdt)
                replaceFragment(DepositTokenFragment.newInstance(KuCache.getInstance().getDepositTypeValue(CRYPTOCURRENCY)))
            }
            R.id.llRCoin -> {
                updateUI(llRCoin, tvRCoin)
                replaceFragment(DepositRCoinFragment.newInstance(KuCache.getInstance().getDepositTypeValue(RCOIN)))
            }

            R.id.tvUsdtMaintain -> {
                // The safe cast means nothing happens when the context is null or is not a
                // `MainActivityKt`.
                val mainActivity=context as? MainActivityKt
                mainActivity?.showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(CRYPTOCURRENCY))
            }
            R.id.tvRCoinMaintain -> {
                val mainActivity=context as? MainActivityKt
                mainActivity?.showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(RCOIN))
            }
        }
    }

    interface OnFragmentInteractionListener

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DepositCryptoFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): DepositCryptoFragment {
            // Both params are stored in the fragment's arguments, which the framework keeps across
            // recreation. `onCreate` reads them back.
            val fragment = DepositCryptoFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
