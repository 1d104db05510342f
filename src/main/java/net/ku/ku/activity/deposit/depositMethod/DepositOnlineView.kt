/*
 * Shows an amount entry panel for an online deposit method: it inflates its layout, loads an ad
 * image, lists numbered terms and binds a custom soft keyboard to the amount field. A text watcher
 * on that field drops a leading zero, shows the amount times 1000 in the exchange label, and turns
 * the submit button on or off. The button is enabled only when the amount is within the limits
 * from depositTypeValue and the listener's alert check also returns true. Submitting parses the
 * amount and asks the presenter for payment, passing this view. The presenter can then call
 * createOnlinePayLog, which reads the field again and builds the log request.
 */
package net.ku.ku.activity.deposit.depositMethod

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide

import java.math.BigDecimal

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.DepositMethod
import net.ku.ku.activity.deposit.DepositTermUtil
import net.ku.ku.activity.deposit.fragment.DepositDetailIdFragmentPresenter
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.request.CreateOnlinePayLogReq
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant

class DepositOnlineView(
    context: Context,
    private val depositTypeValue: DepositTypeValue,
    private val presenter: DepositDetailIdFragmentPresenter,
    private val listener: OnClickListener
) : RelativeLayout(context), DepositMethod, View.OnClickListener {

    /**
     * Views come from the findView delegate and are nullable, so every use below goes through a
     * safe call.
     */
    private val tvDepositAmount: KuKeyboardTextView? by findView(R.id.tvDepositAmount)
    private val btnSubmit: AppCompatButton? by findView(R.id.btnSubmit)
    private val llTerms: LinearLayout? by findView(R.id.llTerms)
    private val softKeyboard: KeyboardVIew? by findView(R.id.softKeyboard)
    private val ivAd: AppCompatImageView? by findView(R.id.ivAd)
    private val tvExchange: TextView? by findView(R.id.tvExchange)

    /**
     * Both limits stay at zero until setDepositAmount reads them. A maximum of zero is treated as
     * having no upper limit, both in the range check and in the hint.
     */
    private var minDepositAmount = BigDecimal.ZERO
    private var maxDepositAmount = BigDecimal.ZERO

    init {
        // The layout is inflated into this view first, because the steps that follow work on views
        // from it.
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_deposit_online, this)
        ivAd?.let {
            it.visibility = VISIBLE
            Glide.with(this).load(R.drawable.img_ad_online).into(it)
        }
        btnSubmit?.setOnClickListener(this)

        setDepositAmount()
        setTerms()

        // The bonus section is filled from the inflated root view for this deposit type.
        DepositTermUtil.setBonus(view, depositTypeValue.depositType)
    }

    private fun setDepositAmount() {
        tvDepositAmount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val sChange = s.toString()
                // Only the first character is removed, so "05" becomes "5".
                if (sChange.startsWith("0")) {
                    tvDepositAmount?.setText(sChange.substring(1))
                }
            }

            override fun afterTextChanged(s: Editable) {
                // A non-empty amount gets larger, bold text. The empty case below goes back to
                // 20sp normal text.
                if (tvDepositAmount != null && tvDepositAmount?.text != null && tvDepositAmount?.text?.length!! > 0) {
                    tvDepositAmount?.textSize = 30F
                    tvDepositAmount?.setTypeface(null, Typeface.BOLD)

                    //獲取輸入金額
                    val depositAmount = BigDecimal(s.toString())
                    tvExchange?.let { it ->
                        val amountStr = tvDepositAmount?.text.toString()
                        // For example, an input of 50 shows 50000, formatted by
                        // Constant.decimalFormat.
                        val amount = BigDecimal(amountStr).multiply(BigDecimal(1000))
                        it.text = Constant.decimalFormat(amount)
                    }

                    //判斷輸入的金額是否在最小及最大入款金額內
                    if (depositAmount.compareTo(minDepositAmount) >= 0 && (maxDepositAmount?.intValueExact() == 0 || depositAmount.compareTo(
                            maxDepositAmount
                        ) <= 0)
                    ) {
                        //enable
                        btnSubmit?.setBackground(
                            KResourceUtil.getSimpleBackground(
                                R.color.color_45b5d9,
                                null,
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
                            )
                        )
                        // Enabled when the amount is at least the minimum and either the maximum
                        // is zero or the amount is no more than it. For example, with min 100 and
                        // max 0, an amount of 250 enables the button.
                        btnSubmit?.isEnabled = true
                    } else {
                        //disable
                        btnSubmit?.setBackground(
                            KResourceUtil.getSimpleBackground(
                                R.color.color_BBB,
                                null,
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
                            )
                        )
                        // Any amount outside the range, for example 50 when min is 100, greys out
                        // and disables the button.
                        btnSubmit?.isEnabled = false
                    }

                } else {
                    //金額為0或空disable
                    tvExchange?.text = "0"
                    // An empty field resets the exchange label to "0" and disables submit.
                    btnSubmit?.setBackground(
                        KResourceUtil.getSimpleBackground(
                            R.color.color_BBB,
                            null,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
                        )
                    )
                    btnSubmit?.isEnabled = false
                    tvDepositAmount?.textSize = 20F
                    tvDepositAmount?.setTypeface(null, Typeface.NORMAL)
                }

                //設置提示框
                if (tvDepositAmount == null) return
                // The listener decides on its own whether to show an alert. If it returns true,
                // the state set above is kept. If it returns false, submit is disabled even when
                // the amount is in range.
                if (listener.checkShowAlertPopupWindow(
                        tvDepositAmount!!,
                        minDepositAmount,
                        maxDepositAmount
                    )
                ) {
                } else {
                    //disable
                    btnSubmit?.setBackground(
                        KResourceUtil.getSimpleBackground(
                            R.color.color_BBB,
                            null,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
                        )
                    )
                    btnSubmit?.isEnabled = false
                }
            }
        })
        //金額範圍
        depositTypeValue.memberCashFlowLimitResp?.let {
            // The limits are read after the watcher is attached, so a text change before this line
            // compares against zero limits.
            minDepositAmount = it.lowlimitAmount
            maxDepositAmount = it.highlimitAmount
        }
        // With no maximum, the hint is the formatted string built from the minimum. Otherwise it
        // reads like "100 ∼ 5000".
        val depositHint: String = if (maxDepositAmount?.intValueExact() == 0) {
            val format =
                AppApplication.applicationContext.getString(R.string.deposit_more_than_amount_hint)
            String.format(format, minDepositAmount.toString())
        } else {
            "$minDepositAmount \u223c $maxDepositAmount"
        }
        tvDepositAmount?.hint = depositHint
        // Binds the custom keyboard to the amount field.
        softKeyboard?.bindView(tvDepositAmount)
    }

    private fun setTerms() {
        llTerms?.run {
            // Existing rows are cleared first so that repeated calls do not stack duplicate terms.
            removeAllViews()
            var term = AppApplication.applicationContext.getString(R.string.deposit_qr_code_term_vi_1)
            addView(DepositTermUtil.getTermItem(1, term, context))
            // A second term, numbered 2, is added only while the cached upload flag is on.
            if (KuCache.getInstance().isUploadOpen) {
                term = AppApplication.applicationContext.getString(R.string.deposit_upload_tip)
                llTerms?.addView(DepositTermUtil.getTermItem(2, term, context))
            }
        }
    }

    override fun checkOtherDialog(runDone: (() -> Unit)?) {
        // This method has no extra dialog, so the callback runs at once.
        runDone?.invoke()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> {
                val amount: BigDecimal
                // If the text does not parse, for example when it is empty, the click does
                // nothing.
                try {
                    val amountStr = tvDepositAmount?.text.toString()
                    amount = BigDecimal(amountStr)
                } catch (e: Throwable) {
                    return
                }
                // toLong drops any fraction. This view is passed so the presenter can call back
                // into createOnlinePayLog.
                presenter.getPayment(depositTypeValue.depositType, amount.toLong(), this)
            }
        }
    }

    override fun createOnlinePayLog(bankCodeId: String) {
        // Unlike onClick, this parse has no try, so it relies on the field holding a number when
        // the presenter calls back.
        val amountStr = tvDepositAmount?.text.toString()
        val amount = BigDecimal(amountStr)
        val req = CreateOnlinePayLogReq(
            amount,
            depositTypeValue.depositType,
            depositTypeValue.functionType,
            depositTypeValue.cashFlowType,
            bankCodeId,
        )
        presenter.createOnlinePayLog(req, depositTypeValue.depositType)
    }


    /**
     * Supplied by the host. Its result can only disable the button, never enable it.
     */
    interface OnClickListener {
        fun checkShowAlertPopupWindow(
            tvDepositAmount: KuKeyboardTextView,
            minDepositAmount: BigDecimal,
            maxDepositAmount: BigDecimal
        ): Boolean
    }
}
