/*
 * Shows the rebate deposit screen. The user picks a top-up amount from a three-column grid,
 * confirms it in a directions dialog, and the presenter sends the rebate request. The listener and
 * the parameters come from the parent fragment in onCreate. The view is built in onCreateView,
 * which also queues presenter.start() behind a loading dialog. The presenter later calls
 * updateView, which fills in the limit and bonus text from KuCache and closes that dialog. It can
 * also call getDataError or toRebatePage.
 */
package net.ku.ku.activity.deposit.fragment.rebate

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import kotlin.jvm.JvmStatic
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.adapter.RebateItemAdapter
import net.ku.ku.activity.deposit.adapter.TermsAdapter
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.base.BaseDepositFragment
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CreateMemberDepositLogRebateReq
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.MatchAccountResp
import net.ku.ku.data.bean.DepositType
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.recycleView.GridSpaceDecoration

/**
 * The parent fragment must implement OnFragmentInteractionListener, or onCreate throws.
 */
class DepositRebateFragment : BaseDepositFragment() {
    private var cashFlowType: Int? = null
    private var functionType: Int? = null
    private var url = ""
    private var topUpInfo = ""
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Built with this fragment, so the presenter can call back into updateView, getDataError and
     * toRebatePage.
     */
    val presenter = DepositRebateFragmentPresenter(this)
    private var rebateItemAdapter: RebateItemAdapter? = null
    private var mContext: Context? = null
    private val fragmentPresenterDelegates = initLifecycleDelegates()
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }
    /**
     * The amount last tapped in the grid and the one sent on submit. It stays ZERO until an item
     * is clicked.
     */
    var selectTopUpPoint = BigDecimal.ZERO
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Throws a RuntimeException for any fragment passed in that does not implement
     * OnFragmentInteractionListener. onCreate calls this with the parent fragment, and the
     * framework calls it for attached children, so any child fragment must implement the interface
     * too.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        listener = if (childFragment is OnFragmentInteractionListener) {
            childFragment
        } else {
            throw RuntimeException("$childFragment must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a parent, the listener stays null and the fields keep their defaults. The
        // dialogs' example action then does nothing.
        val fragment = parentFragment
        if (fragment != null) {
            onAttachFragment(fragment)
            // Reads the parent fragment's arguments, not the ones newInstance puts on this
            // fragment. Bundle.getInt gives 0 for a missing key.
            val arguments = fragment.arguments
            arguments?.let {
                cashFlowType = it.getInt("CASH_FLOW_TYPE")
                functionType = it.getInt("FUNCTION_TYPE")
                url = it.getString("params", "")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_deposit_rebate, container, false)
        initBaseView(view, false)
        initView(view)
        // Queued under this class and the tag "onCreateView", and removed again in onDestroyView.
        // The loading dialog shown here is closed by updateView once the presenter reports back.
        KuAppStateUtilKt.getInstance().addQueue(Runnable {
            KuDialogHelper.showLoadingDialog()
            presenter.start()
        }, javaClass, "onCreateView")
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each terms row opens the same "read" directions dialog as tvRebateRule. Of the dialog
        // results, only 2 is handled; it asks the listener to open the example activity.
        val termsAdapter = TermsAdapter(AppApplication.applicationContext.resources.getStringArray(R.array.deposit_rebate_terms))
        termsAdapter.setListener {
            context?.let {
                val title = AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_read)
                val dialog = DepositRebateDirectionsDialog(it, title) { result ->
                    when (result) {
                        2 -> {
                            listener?.goDepositExampleActivity()
                        }
                    }
                }
                dialog.show()
            }
        }
        rvTerms.adapter = termsAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the action bar title is set again when the user comes back from
        // another screen.
        baseListener?.updateActionBar(R.string.deposit_rebate)
    }

    private var rvRebateTopUpItem: RecyclerView? = null
    private var tvRebateRule: AppCompatTextView? = null
    private var tvRebateLimitPoint: AppCompatTextView? = null
    private var vRebateLimitPointLine: View? = null
    /**
     * Binds the grid, rule text and limit text, and wires the grid click, the rule link and the
     * submit button.
     */
    private fun initView(itemView: View) {
        itemView.run {
            rvRebateTopUpItem = findViewById<RecyclerView>(R.id.rvRebateTopUpItem)
            tvRebateRule = findViewById<AppCompatTextView>(R.id.tvRebateRule)
            tvRebateLimitPoint = findViewById<AppCompatTextView>(R.id.tvRebateLimitPoint)
            vRebateLimitPointLine = findViewById<View>(R.id.vRebateLimitPointLine)
        }

        // Top-up amounts come from the first cash flow limit of deposit type 23 with a positive upper limit
        var list: List<MatchAccountResp>? = null
        for (memberCashFlowLimitResp in KuCache.getInstance().memberCashFlowLimitList) {
            if (memberCashFlowLimitResp.depositType == DepositType.REBATE) {
                if (memberCashFlowLimitResp.highlimitAmount.compareTo(BigDecimal.ZERO) > 0) {
                    list = memberCashFlowLimitResp.matchAmountList
                    break
                }
            }
        }
        // On a click, the chosen point is stored and submit is enabled. notifyDataSetChanged then
        // redraws every cell so the adapter can show the new selection. A null list is passed
        // straight to the adapter when no cash flow limit matches.
        rebateItemAdapter = RebateItemAdapter(
                context,
                list,
                RebateItemAdapter.OnItemClickListener { point ->
                    selectTopUpPoint = point
                    setBtnSubmitEnable(true)
                    rebateItemAdapter?.notifyDataSetChanged()
                })
        rvRebateTopUpItem?.layoutManager = GridLayoutManager(context, 3)
        rvRebateTopUpItem?.setHasFixedSize(true)
        rvRebateTopUpItem?.adapter = rebateItemAdapter

        // Posted so that it runs after layout, when measuredWidth is known. If the view is gone by
        // then, no decoration is added. The decoration gets the grid width minus the
        // convertDpToPixel value for 34 and a spacing from the value for 10.
        rvRebateTopUpItem?.post {
            val rvRebateWidth = rvRebateTopUpItem?.measuredWidth ?: return@post
            val rvRebatePadding = AppApplication.convertDpToPixel(AppApplication.applicationContext, 34)
            val rvRebateMargin = AppApplication.convertDpToPixel(AppApplication.applicationContext, 10)
            val gridSpaceDecoration = GridSpaceDecoration(rvRebateWidth - rvRebatePadding, rvRebateMargin)
            rvRebateTopUpItem?.addItemDecoration(gridSpaceDecoration)
        }

        tvRebateRule?.setOnClickListener {
            context?.let {
                val title = AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_read)
                val dialog = DepositRebateDirectionsDialog(it, title) { result ->
                    when (result) {
                        2 -> {
                            listener?.goDepositExampleActivity()
                        }
                    }
                }
                dialog.show()
            }
        }

        // In the "send" dialog, result 1 sends selectTopUpPoint to the presenter as a
        // CreateMemberDepositLogRebateReq. Result 2 opens the example, as the other dialogs do.
        btnSubmit.setOnClickListener {
            context?.let {
                val title = AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_send)
                val dialog = DepositRebateDirectionsDialog(it, title) { result ->
                    when (result) {
                        1 -> {
                            presenter.createMemberDepositLogRebate(CreateMemberDepositLogRebateReq(selectTopUpPoint))
                        }
                        2 -> {
                            listener?.goDepositExampleActivity()
                        }
                    }
                }
                dialog.show()
            }
        }
    }

    /**
     * With fromCache true, this only closes the loading dialog and leaves the text as it was.
     * Otherwise the text is rebuilt from scratch as HTML.
     */
    fun updateView(fromCache: Boolean) {
        val rebatePreSetting = KuCache.getInstance().rebateDepositSetting
        if (!fromCache) {
            topUpInfo = ""
            // The limit sentence is added only when personal settings are open (isOpen == 1) and
            // there is a positive day count or a day limit above zero. BigDecimal.compareTo
            // returns 1 only when the value is strictly greater. Example: dayCount 3 and daylimit
            // 500.00 append the times part with 3 and the point part with "500".
            if (KuCache.getInstance().memberPersonalSetting.isOpen == 1 &&
                    (KuCache.getInstance().memberPersonalSetting.dayCount > 0 ||
                    KuCache.getInstance().memberPersonalSetting.daylimit.compareTo(BigDecimal.ZERO) == 1)) {

                var info = AppApplication.applicationContext.getString(R.string.deposit_rebate_point_limit)
                topUpInfo += String.format(info)
                if (KuCache.getInstance().memberPersonalSetting.dayCount > 0) {
                    info = AppApplication.applicationContext.getString(R.string.deposit_rebate_point_limit_times)
                    topUpInfo += String.format(info, KuCache.getInstance().memberPersonalSetting.dayCount)
                }
                if (KuCache.getInstance().memberPersonalSetting.daylimit.compareTo(BigDecimal.ZERO) == 1) {
                    info = AppApplication.applicationContext.getString(R.string.deposit_rebate_point_limit_point)
                    // stripTrailingZeros().toPlainString() prints 500.00 as "500" and 12.50 as
                    // "12.5", so no scientific notation shows.
                    topUpInfo += String.format(info, KuCache.getInstance().memberPersonalSetting.daylimit.stripTrailingZeros().toPlainString())
                }
                topUpInfo += AppApplication.applicationContext.getString(R.string.deposit_rebate_point_limit_symbol)
            }

            if (KuCache.getInstance().rebateDepositSetting.levelTypeEnableBonus) {
                if (topUpInfo.isNotEmpty()) {
                    // A line break is added between the limit and bonus sentences, and only when
                    // both are present. It is HTML because the text is rendered by Html.fromHtml.
                    topUpInfo += "<BR>"
                }
                var info = AppApplication.applicationContext.getString(R.string.deposit_rebate_point_bonus)
                // Fills the bonus expiry time and ratio into the format. The cap sentence is
                // appended only when bonusLimit is above zero.
                topUpInfo += String.format(info, KuCache.getInstance().rebateDepositSetting.bonusExpireTime,
                        KuCache.getInstance().rebateDepositSetting.bonusRatio.stripTrailingZeros().toPlainString())
                if (KuCache.getInstance().rebateDepositSetting.bonusLimit.compareTo(BigDecimal.ZERO) > 0) {
                    info = AppApplication.applicationContext.getString(R.string.deposit_rebate_point_bonus_limit)
                    topUpInfo += String.format(info, KuCache.getInstance().rebateDepositSetting.bonusLimit.stripTrailingZeros().toPlainString())
                }
                topUpInfo += "。"
            }
            // With no limit and no bonus text, both the text and its divider line are hidden.
            if (topUpInfo == "") {
                tvRebateLimitPoint?.visibility = View.GONE
                vRebateLimitPointLine?.visibility = View.GONE
            } else {
                tvRebateLimitPoint?.text = Html.fromHtml(topUpInfo)
            }
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any queued start task for this class, so it cannot run against a destroyed view.
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
    }


    interface OnFragmentInteractionListener {
        fun goDepositExampleActivity()
    }

     /**
      * Null errors are ignored. Others go to KuHelper.onApiStatusCode with this fragment.
      */
     fun getDataError(errorResp: ErrorResp?) {
        errorResp ?: return
        KuHelper.onApiStatusCode(errorResp, this)
    }

     /**
      * Does nothing unless the context is a MainActivityKt. Otherwise it opens the rebate page
      * with the request and the GoDepositList dismiss type.
      */
     fun toRebatePage(req: GetMemberDepositLogRebateByTransactionNumberReq) {
        context?.let {
            if (it is MainActivityKt) {
                val args = Bundle()
                args.putParcelable("REQ", req)
                args.putParcelable("DISMISS_TYPE", BaseDepositDialogFragment.DismissType.GoDepositList)
                it.goRebatePage(args)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(depositTypeValue: DepositTypeValue): DepositRebateFragment {
            val fragment = DepositRebateFragment()
            val args = Bundle()
            fragment.arguments = args
            args.putInt("FUNCTION_TYPE", depositTypeValue.functionType)
            args.putInt("CASH_FLOW_TYPE", depositTypeValue.cashFlowType)
            args.putInt("DEPOSIT_TYPE", depositTypeValue.depositType)
            args.putString("params", depositTypeValue.url)
            return fragment
        }
    }
}
