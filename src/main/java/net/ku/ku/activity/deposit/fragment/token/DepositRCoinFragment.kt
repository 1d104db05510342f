package net.ku.ku.activity.deposit.fragment.token

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import java.math.BigDecimal

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.deposit.adapter.TermsAdapter
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.base.BaseDepositFragment
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.AppCompatTextViewExtensions
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDrawableTextView
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key

class DepositRCoinFragment : BaseDepositFragment() {
    private val presenter = DepositRCoinFragmentPresenter(this)

    /** 委派 presenterDelegate */
    private val fragmentPresenterDelegates = initLifecycleDelegates(this.presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    companion object {
        @JvmStatic
        fun newInstance(depositTypeValue: DepositTypeValue): DepositRCoinFragment {
            val fragment = DepositRCoinFragment()

            val args = Bundle().apply {
                putInt("FUNCTION_TYPE", depositTypeValue.functionType.toInt())
                putInt("CASH_FLOW_TYPE", depositTypeValue.cashFlowType.toInt())
                putInt("DEPOSIT_TYPE", depositTypeValue.depositType.toInt())
            }
            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var mContext: Context

    /** 現金流類型 */
    private var cashFlowType: Int? = null

    /** 功能類型 */
    private var functionType: Int? = null

    //#region view's

    private var tvAbout: KuDrawableTextView? = null
    private var tvRate: AppCompatTextView? = null
    private var tvQuickAccess: AppCompatTextView? = null

    //#endregion

    /** R Coin Rate */
    private var rate: BigDecimal = BigDecimal.ONE

    //#region fragment life cycle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the cast in mainEvent; if the host is not MainActivityKt, the submit does
        // nothing.
        this.mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt yields 0 for a missing key. DEPOSIT_TYPE is stored by newInstance but never read
        // back here.
        arguments?.let {
            this.cashFlowType = it.getInt("CASH_FLOW_TYPE")
            this.functionType  = it.getInt("FUNCTION_TYPE")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val v = inflater.inflate(R.layout.fragment_deposit_rcoin, container, false)
        initBaseView(v, false)

        this.tvAbout = v.findViewById(R.id.tvAbout)
        this.tvRate = v.findViewById(R.id.tvRate)
        this.tvQuickAccess = v.findViewById(R.id.tvQuickAccess)

        return v
    }

    /**
     * initView needs both the views found in onCreateView and the base views set up by
     * initBaseView, so it must run after the view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.deposit_token)
    }

    //#endregion

    //#region view's methods

    private fun initView() {
        val rcoinTerms = AppApplication.applicationContext.resources.getStringArray(R.array.deposit_rcoin_terms)

        val rcoinTermsAdapter = TermsAdapter(rcoinTerms)
        this.rvTerms.adapter = rcoinTermsAdapter

        this.tvAbout?.setOnClickListener {
            val activity = this.activity as? MainActivityKt ?: return@setOnClickListener
            val args = Bundle().apply {
                // This relies on the list order from initDepositTypeValueList; reordering that
                // list changes which page opens.
                putString("url", LocateProvider.depositDelegate.initDepositTypeValueList()[19].url)
            }
            activity.goDepositExampleActivity(args, arrayListOf(24))
        }

        this.tvRate?.apply {
            // rate is never reassigned in this class, so the text always shows BigDecimal.ONE
            // formatted into the string resource.
            val terms = AppApplication.applicationContext.getString(R.string.deposit_rcoin_terms, this@DepositRCoinFragment.rate)
            AppCompatTextViewExtensions.textOfHtml(this, terms)
        }

        // The text is cleared before the watcher is attached, so this reset never runs the enable
        // check.
        this.tvDepositAmount.setText("")
        //監聽 存款金額輸入框
        tvDepositAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A lone "0" returns before the button state is touched, so the button keeps
                // whatever state the previous text gave it.
                if (s.toString() == "0") return

                // Text that BigDecimal cannot parse, such as "." or "-", throws here and becomes
                // "", so the later comparisons only run on text that parsed.
                val plainStr = runCatching {
                    if(s.isNullOrEmpty()) return@runCatching ""

                    BigDecimal(s.toString()).toPlainString()
                }.getOrElse { "" }

                val isBtnSubmitEnable = when {
                    plainStr == "" -> false
                    // Both limits are inclusive: an amount equal to minDepositAmount or
                    // maxDepositAmount leaves the button enabled.
                    BigDecimal(s.toString()) < this@DepositRCoinFragment.minDepositAmount -> false
                    BigDecimal(s.toString()) > this@DepositRCoinFragment.maxDepositAmount -> false
                    else -> true
                }
                setBtnSubmitEnable(isBtnSubmitEnable)
            }

        })

        //送出存款
        btnSubmit setCustomClickListener ClickUtil.KClickType(object :
            ClickUtil.OnKCustomClickListener {
            override fun clickTooFast() {
                super.clickTooFast()
            }

            override fun doBeforeNetwork(view: View): Boolean {
                // Returning false on an empty field stops the click before mainEvent builds the
                // bundle.
                return this@DepositRCoinFragment.tvDepositAmount.length() > 0
            }

            override fun mainEvent(view: View) {
                // The raw field text is sent, not the plainStr form, so "1e2" goes out as written
                // rather than as "100".
                val bundle = getData(this@DepositRCoinFragment.tvDepositAmount.text)
                (mContext as? MainActivityKt)?.goDepositWebPage(bundle)
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default)

        initQuickAccess()
    }

    //#endregion

    //#region 業務

    /**
     * 設定快速存取連結
     */
    private fun initQuickAccess() {
        // Assigning flags replaces any paint flags already set, so anti-aliasing is set again on
        // the next line.
        tvQuickAccess?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        tvQuickAccess?.paint?.isAntiAlias = true

        tvQuickAccess?.setOnClickListener {
            startWebPageActivity("https://quick.service.example/login")
        }
    }

    /**
     * 到工具網頁
     *
     * @param url 網址
     */
    private fun startWebPageActivity(url: String) {
        val ctx = context ?: return
        val intent = Intent()
        intent.setClass(ctx, NewWebViewActivity::class.java)
        intent.putExtra("webUrl", url)
        intent.putExtra(
            Key.From.toString(),
            "KU_INDEX_QUICK_ACCESS_WEB"
        )
        // 102 is the request code that any result handler must match to recognise this web page
        // returning.
        startActivityForResult(intent, 102)
    }

    /**
     * 儲值彙整資料
     */
    private fun getData(amt: CharSequence): Bundle {
        val token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString())

        return Bundle().apply {
            putString("Amt", amt.toString())
            // These fixed codes tie the request to this deposit screen, whatever the arguments
            // passed to newInstance held.
            putString("DepositType", "24")
            putString("FunctionType", "2")
            putString("Token", token)
        }
    }

    //#endregion

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops this fragment class's entry from the shared app-state queue once its view is gone.
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
    }
}
