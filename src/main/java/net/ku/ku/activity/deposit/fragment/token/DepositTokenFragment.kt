/*
 * Runs a USDT token deposit screen. The user picks a protocol from a dialog list and types an
 * amount, and the screen shows that amount divided by the current rate. Submit is enabled only
 * when a real protocol is chosen and the amount is within the minimum and maximum. Submitting asks
 * the presenter to check the rate, and checkRateResult then opens the deposit page directly or
 * first shows the new rate for confirmation. The shared state is `payment` and `rate`, which the
 * public update methods change. onCreateView queues the first loads, and onActivityCreated wires
 * the views through initView.
 */
package net.ku.ku.activity.deposit.fragment.token

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.math.BigDecimal
import java.math.RoundingMode

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.deposit.adapter.TermsAdapter
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.base.BaseDepositFragment
import net.ku.ku.data.api.request.CheckCryptoCurrencyRateReq
import net.ku.ku.data.api.response.CheckCryptoCurrencyRateResp
import net.ku.ku.data.api.response.GetDigitalPlatformListResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.exts.findViewF
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.textOfHtml
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuDrawableTextView
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key

class DepositTokenFragment : BaseDepositFragment() {
  /**
   * The presenter gets this fragment so it can call back into the public update methods. It is
   * also wrapped in the lifecycle delegates returned just below.
   */
  private val presenter = DepositTokenFragmentPresenter(this)
  private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
  override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> =
    fragmentPresenterDelegates
  private lateinit var mContext: Context
  private var protocolDialog: Dialog? = null
  private var quickAccessDialog: DepositQuickAccessDialog? = null
  /**
   * A placeholder with realData false, so the amount watcher and doBeforeNetwork keep submit off
   * until a real protocol is picked.
   */
  private var payment: GetPaymentResItem = GetPaymentResItem().apply { realData = false }
  /**
   * Starts at ONE, so before updateRate arrives the converted amount equals the typed amount.
   */
  private var rate = BigDecimal.ONE
  private var rateTipDialog: ConfirmDialog? = null
  /**
   * Kept so the dialogs can be built from it and it can be cast to MainActivityKt in
   * checkRateResult.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    mContext = context
  }

  private var functionType: Int? = null

  private var cashFlowType: Int? = null

  private val tvProtocolType: KuDrawableTextView? by R.id.tvProtocolType.findViewF()
  private val tvAbout: KuDrawableTextView? by R.id.tvAbout.findViewF()
  private val tvActualPay: TextView? by R.id.tvActualPay.findViewF()
  private val tvQuickAccess: AppCompatTextView? by R.id.tvQuickAccess.findViewF()
  private val tvRate: AppCompatTextView? by R.id.tvRate.findViewF()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Bundle.getInt gives 0 for a missing key, so both fields become 0 rather than null whenever
    // arguments exist.
    arguments?.let {
      cashFlowType = it.getInt("CASH_FLOW_TYPE")
      functionType = it.getInt("FUNCTION_TYPE")
    }
  }

  private val bankTokenAdapter: BankTokenAdapter by lazy {
    // Picking a row shows its paymentID, makes it the current payment and closes the dialog.
    // Clearing the amount re-runs the watcher, so submit is off again for the new protocol.
    BankTokenAdapter { item ->
      tvProtocolType?.setText(item.paymentID)
      payment = item
      protocolDialog?.dismiss()
      tvDepositAmount.setText("")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_deposit_token, container, false)
    initBaseView(view, false)
    // 加入非同步的隊列
    KuAppStateUtilKt.getInstance().addQueue({
      KuDialogHelper.showLoadingDialog()
      presenter.getInfoData(0L)
      presenter.getDigitalPlatformList(true)
    }, this@DepositTokenFragment::class.java, "onCreateView")
    return view
  }

  override fun onResume() {
    super.onResume()
    baseListener?.updateActionBar(R.string.deposit_token)
  }

  private fun initView() {
    tvAbout?.setOnClickListener {
      (activity as? MainActivityKt)?.let {
        val b = Bundle()
        b.putString("url", LocateProvider.depositDelegate.initDepositTypeValueList()[17].url)
        it.goDepositExampleActivity(b, arrayListOf(22))
      }
    }
    tvDepositAmount.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        // A lone "0" returns early, which leaves the previous converted text and button state as
        // they were.
        if (p0.toString() == "0") {
          return
        }
        val money = runCatching {
          if (p0.isNullOrEmpty()) {
            ""
          } else {
            // Amount divided by rate, kept to 2 decimals, rounded half-up. Example:
            // 100 at rate 6.5 gives "15.38". A zero rate or text that is not a number throws, and
            // the runCatching turns that into "".
            BigDecimal(p0.toString()).divide(rate, 2, RoundingMode.HALF_UP).toPlainString()
          }
        }.getOrDefault("")
        tvActualPay?.text = money
        // A non-empty money value means the text already parsed as a BigDecimal, so the parse
        // below cannot throw.
        if (money == "" || !payment.realData) {
          setBtnSubmitEnable(false)
        } else {
          val minAmount = minDepositAmount
          val maxAmount = maxDepositAmount
          // The typed amount, not the converted one, is checked against the inclusive range. With
          // bounds 100..5000, typing 100 enables submit and typing 99.99 disables it.
          setBtnSubmitEnable(BigDecimal(p0.toString()) in minAmount..maxAmount)
        }
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    })
    btnSubmit.setCustomClickListener(
      ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
        override fun doBeforeNetwork(view: View): Boolean {
          // Gate before the network call. It blocks an empty amount or a placeholder protocol even
          // if the button was somehow enabled.
          return tvDepositAmount.length() > 0 && payment.realData
        }

        override fun mainEvent(view: View) {
          KuDialogHelper.showLoadingDialog()
          // Sends the rate currently shown. The amount text goes along and comes back as `amt` in
          // checkRateResult.
          val req = CheckCryptoCurrencyRateReq(1, "USDT", rate)
          presenter.checkCryptoCurrencyRate(req, tvDepositAmount.text)
        }
      }).setNetWorkCheck(ClickUtil.NetWorkMode.Default)
    )

    // Forces the watcher to run once on empty text, so submit starts disabled and the converted
    // text starts blank.
    tvDepositAmount.setText("")

    // Built before the link is wired. If the fragment has no context at this point, the dialog
    // stays null and the link click only triggers a reload.
    initQuickAccessDialog()
    tvQuickAccess?.apply {
      paint.flags = Paint.UNDERLINE_TEXT_FLAG
      paint.isAntiAlias = true
      setOnClickListener {
        KuDialogHelper.showLoadingDialog()
        presenter.getDigitalPlatformList(false)
      }
    }
  }

  fun setDigitalPlatformList(resp: List<GetDigitalPlatformListResp>, isInit: Boolean) {
    KuDialogHelper.dismissLoadingDialog()
    quickAccessDialog?.apply {
      // Only entries with isShow set are kept.
      list = resp.filter { it.isShow }
    }
    // When the dialog is null this check is false, so the link is shown anyway.
    if (quickAccessDialog?.list?.isEmpty() == true) {
      tvQuickAccess?.visibility = View.GONE
    } else {
      tvQuickAccess?.visibility = View.VISIBLE
      // Only a refresh started by tapping the link opens the dialog. The initial load just sets
      // the link's visibility.
      if (!isInit) {
        quickAccessDialog?.show()
      }
    }
  }

  private fun initProtocolDialog() {
    // Each call builds a fresh Dialog and replaces protocolDialog. The same adapter instance is
    // reused, so its current data carries over.
    val dialog = Dialog(mContext)
    dialog.setContentView(R.layout.dialog_bank_type).let {
      val recyclerView = dialog.findViewById<RecyclerView>(R.id.rvBankType)
      recyclerView.setHasFixedSize(true)
      recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
      recyclerView.adapter = bankTokenAdapter
      protocolDialog = dialog
      tvProtocolType?.setOnClickListener {
        protocolDialog?.show()
      }
    }
  }

  private fun initQuickAccessDialog() {
    context?.let {
      quickAccessDialog = DepositQuickAccessDialog(it) { url ->
        startWebPageActivity(url)
        quickAccessDialog?.dismiss()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    rateTipDialog?.dismiss()
    protocolDialog?.dismiss()
    quickAccessDialog?.dismiss()
    KuAppStateUtilKt.getInstance().removeQueue(this@DepositTokenFragment::class.java)
  }

  fun updatePayment(data: List<GetPaymentResItem>) {
    // Copies the list so the prepended "select protocol" placeholder does not alter the caller's
    // list. Selecting index 0 leaves that placeholder chosen.
    val list = data.toMutableList()
    val item = GetPaymentResItem().apply {
      paymentID = AppApplication.applicationContext.getString(R.string.deposit_token_select_protocol)
      realData = false
    }
    list.add(0, item)
    initProtocolDialog()
    bankTokenAdapter.updateData(list)
    bankTokenAdapter.setSelected(0)
  }

  /**
   * Error path: a blocking message is shown and the list holds only two placeholders, both with
   * realData false. Index 1, the "no protocol" entry, is selected, so submit can never be enabled.
   */
  fun updatePaymentError() {
    initProtocolDialog()
    KuDialogHelper.showAndBlock(DialogMessage(this, R.string.deposit_token_no_protocol))
    tvProtocolType?.setText(R.string.deposit_token_no_protocol_a)
    val list = mutableListOf<GetPaymentResItem>()
    val item = GetPaymentResItem().apply {
      paymentID = AppApplication.applicationContext.getString(R.string.deposit_token_select_protocol)
      realData = false
    }
    list.add(item)
    val newItem = GetPaymentResItem().apply {
      realData = false
      paymentID = AppApplication.applicationContext.getString(R.string.deposit_token_no_protocol_a)
    }
    list.add(newItem)
    bankTokenAdapter.updateData(list)
    bankTokenAdapter.setSelected(1)
  }

  /**
   * Replaces the rate and refreshes its label. Passing amt re-sets the amount text, which makes
   * the watcher recompute the converted value with the new rate.
   */
  fun updateRate(resp: BigDecimal, amt: String? = null) {
    rate = resp
    tvRate?.textOfHtml(AppApplication.applicationContext.getString(R.string.deposit_token_terms_a, rate))
    amt?.let {
      tvDepositAmount.setText(amt)
    }
  }

  fun checkRateResult(resp: CheckCryptoCurrencyRateResp, amt: CharSequence) {
    KuDialogHelper.dismissLoadingDialog()
    // Built before the branch. On a mismatch the bundle therefore already carries the server rate,
    // not the one on screen.
    val data = getData(amt, resp)
    if (resp.isMatch) {
      (mContext as? MainActivityKt)?.goDepositWebPage(data)
    } else {
      val message = AppApplication.applicationContext.getString(
        R.string.deposit_token_rate_change,
        resp.cryptoCurrencyRate.toPlainString()
      )
      // Confirming adopts the server rate and continues to the deposit page. No amt is passed, so
      // the converted text is not recomputed until the next edit.
      rateTipDialog = ConfirmDialog(mContext, message) {
        updateRate(resp.cryptoCurrencyRate)
        (mContext as? MainActivityKt)?.goDepositWebPage(data)
        rateTipDialog?.dismiss()
      }
      // Cancelling only adopts the new rate and stays on this screen.
      rateTipDialog?.setCancelListener {
        updateRate(resp.cryptoCurrencyRate)
      }
      rateTipDialog?.show()
    }
  }

  private fun getData(amt: CharSequence, resp: CheckCryptoCurrencyRateResp): Bundle {
    val bundle = Bundle()
    bundle.putString("Amt", amt.toString())
    bundle.putString("DepositType", "22")
    bundle.putString("FunctionType", "1")
    bundle.putString("Token", MxSharedPreferences.getSpString(context, Key.Token.toString()))
    bundle.putString("CryptoCurrencyProtocol", payment.paymentID)
    // When the rate matches, the local rate is sent. Otherwise the rate from the response is sent.
    if (resp.isMatch) {
      bundle.putString("CryptoCurrencyRate", rate.toPlainString())
    } else {
      bundle.putString("CryptoCurrencyRate", resp.cryptoCurrencyRate.toPlainString())
    }
    bundle.putString("CryptoCurrencyType", "USDT")
    return bundle
  }

  // 跳轉快捷入口網頁
  private fun startWebPageActivity(url: String) {
    context?.let {
      val intent = Intent()
      intent.setClass(it, NewWebViewActivity::class.java)
      intent.putExtra("webUrl", url)
      intent.putExtra(Key.From.toString(), "KU_INDEX_QUICK_ACCESS_WEB")
      // Opened for a result with request code 102, marked as coming from the quick-access entry.
      startActivityForResult(intent, 102)
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The terms list is filled from a string array before initView runs. initView runs here, after
    // onCreateView has returned the inflated view.
    rvTerms.adapter = TermsAdapter(AppApplication.applicationContext.resources.getStringArray(R.array.deposit_token_terms))
    initView()
  }

  companion object {
    @JvmStatic
    fun newInstance(depositTypeValue: DepositTypeValue): DepositTokenFragment {
      val fragment = DepositTokenFragment()
      val args = Bundle()
      args.putInt("FUNCTION_TYPE", depositTypeValue.functionType)
      args.putInt("CASH_FLOW_TYPE", depositTypeValue.cashFlowType)
      args.putInt("DEPOSIT_TYPE", depositTypeValue.depositType)
      fragment.arguments = args
      return fragment
    }
  }
}
