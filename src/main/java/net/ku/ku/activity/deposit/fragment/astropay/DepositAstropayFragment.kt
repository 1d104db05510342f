/*
 * Shows a deposit screen for one payment method. onCreate reads the function, cash-flow and
 * deposit type from the fragment's arguments into inherited fields, and initView finds the minimum
 * deposit for type 18 in the shared cache and lists it among the tips in a RecyclerView. A tap on
 * the link text opens the provider's page in DepositExampleActivity. The submit button sends a
 * bundle to the host MainActivityKt with the entered amount, the deposit type and the stored
 * token. Create instances through newInstance, because onCreate expects those three values in its
 * arguments.
 */
package net.ku.ku.activity.deposit.fragment.astropay

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlin.jvm.JvmStatic

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.DepositExampleActivity
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.memberTransfer.adapter.CareAdapter
import net.ku.ku.base.BaseDepositFragment
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key

class DepositAstropayFragment : BaseDepositFragment() {

    /**
     * These views are assigned in initView and stay null until onCreateView has run, which is why
     * the code reaches them through safe calls.
     */
    private var rvCare: RecyclerView? = null
    private var tvAstropay: TextView? = null
    private var ivAd: AppCompatImageView? = null

    /**
     * Created once for each fragment instance and returned unchanged by
     * getFragmentPresenterDelegates.
     */
    private val fragmentPresenterDelegates = initLifecycleDelegates()

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> = fragmentPresenterDelegates

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key. With no arguments at all, the inherited
        // fields keep their earlier values. DEPOSIT_TYPE is stored as text, so 18 becomes "18".
        arguments?.let {
            FUNCTION_TYPE = it.getInt(STR_FUNCTION_TYPE)
            CASH_FLOW_TYPE = it.getInt(STR_CASH_FLOW_TYPE)
            DEPOSIT_TYPE = it.getInt(STR_DEPOSIT_TYPE).toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_deposit_astropay, container, false)
        initBaseView(rootView, false)
        initView(rootView)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the web page opened below, so the
        // action bar shows this screen's title each time.
        baseListener?.updateActionBar(R.string.deposit_astropay)
    }

    private fun initView(rootView: View) {
        rvCare = rootView.findViewById(R.id.rvCare)
        tvAstropay = rootView.findViewById(R.id.tvAstropay)
        ivAd = rootView.findViewById(R.id.ivAd)

        val kuCache = KuCache.getInstance()
        // open the Astropay website
        tvAstropay?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(v: View) {
                val astropayUrl = "https://www.astropay.com/?lang=zh-hans"
                startWebPageActivity(astropayUrl)
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default))

        // submit
        btnSubmit.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(v: View) {
                doSubmit()
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default))

        ivAd?.let {
            Glide.with(this).load(R.drawable.astropay_ad).into(it)
        }

        // min deposit
        for (i in kuCache.memberCashFlowLimitList.indices) {
            if (kuCache.memberCashFlowLimitList[i].depositType == ASTROPAY_DEPOSIT_TYPE.toInt()) {
                minDepositAmount = kuCache.memberCashFlowLimitList[i].lowlimitAmount
                break
            }
        }

        rvCare?.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(context)
        }

        val tips = mutableListOf<String>()
        // minDepositAmount is the only format argument, so a limit of 100 is put into the first
        // tip's text.
        tips.add(String.format(AppApplication.applicationContext.getString(R.string.deposit_astropay_terms_three), minDepositAmount))
        tips.add(AppApplication.applicationContext.getString(R.string.deposit_astropay_terms_four))

        val careAdapter = CareAdapter(tips)
        careAdapter.setTvItemTextColor(Color.BLACK)
        careAdapter.setTvContentTextColor(Color.BLACK)
        rvCare?.adapter = careAdapter
    }

    private fun doSubmit() {
        // An empty amount field makes the tap do nothing: no bundle is built and nothing is sent.
        if (tvDepositAmount.text.isNotEmpty()) {
            val bundle = Bundle().apply {
                putString("Amt", tvDepositAmount.text.toString())
                // For this deposit type the bank code is sent as an empty string and IsAutoScan as
                // false.
                putString("BankCodeID", "")
                putString("DepositType", ASTROPAY_DEPOSIT_TYPE)
                putString("FunctionType", "$FUNCTION_TYPE")
                // The token is read from shared preferences at tap time rather than kept in the
                // fragment.
                val token = MxSharedPreferences.getSpString(context, Key.Token.toString())
                putString("Token", token)
                putBoolean("IsAutoScan", false)
            }

            // Only a MainActivityKt host receives the bundle. Under any other host the submit is
            // dropped.
            if (context is MainActivityKt) {
                (context as? MainActivityKt)?.goDepositWebPageToRecord(bundle)
            }
        }
    }

    private fun startWebPageActivity(url: String) {
        // With no attached context the tap is ignored. Otherwise the page starts with request code
        // 102, with the URL and origin tag as extras.
        context?.let {
            val intent = Intent()
            intent.setClass(it, DepositExampleActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra(Key.From.toString(), "KU_INDEX_COMMON_WEB")
            startActivityForResult(intent, 102)
        }
    }

    companion object {
        private const val STR_FUNCTION_TYPE = "FUNCTION_TYPE"
        private const val STR_CASH_FLOW_TYPE = "CASH_FLOW_TYPE"
        private const val STR_DEPOSIT_TYPE = "DEPOSIT_TYPE"
        /**
         * Kept as text for the submit bundle and parsed with toInt for the minimum-limit lookup.
         */
        private const val ASTROPAY_DEPOSIT_TYPE = "18"

        @JvmStatic
        fun newInstance(depositTypeValue: DepositTypeValue) =
            DepositAstropayFragment().apply {
                arguments = Bundle().apply {
                    putInt(STR_FUNCTION_TYPE, depositTypeValue.functionType)
                    putInt(STR_CASH_FLOW_TYPE, depositTypeValue.cashFlowType)
                    putInt(STR_DEPOSIT_TYPE, depositTypeValue.depositType)
                }
            }
    }
}
